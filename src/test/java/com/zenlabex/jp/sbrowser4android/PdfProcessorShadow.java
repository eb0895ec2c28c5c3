/*
 * Lets code that opens PDFs through the platform renderer get page counts and sizes under
 * Robolectric. create parses the whole file once into one width/height pair per page, and the size
 * and count methods index into that list. The page-lifetime and render methods do nothing, so no
 * call order between them is checked.
 */
package com.zenlabex.jp.sbrowser4android;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.PdfProcessor;
import android.graphics.pdf.RenderParams;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's PDF renderer (pdfium behind android.graphics.pdf.PdfRenderer), which has no
 * native code under Robolectric. It reads the pages and their MediaBox sizes from the file and renders
 * nothing: a page's bitmap keeps what the caller filled it with.
 */
@Implements(value = PdfProcessor.class, isInAndroidSdk = false)
public class PdfProcessorShadow {
    /**
     * Matches a "/Type /Page" entry but not "/Pages", then, within the same dictionary (no ">"
     * crossed), its MediaBox, capturing the third and fourth numbers; "/Type /Page /MediaBox [0 0
     * 612 792]" gives 612 by 792.
     */
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?!s)[^>]*?/MediaBox\\s*\\[\\s*[\\d.]+\\s+[\\d.]+\\s+([\\d.]+)\\s+([\\d.]+)");
    /**
     * One int[2] of width and height per page, in file order.
     */
    private final List<int[]> pages = new ArrayList<>();

    @Implementation
    protected void create(ParcelFileDescriptor input, LoadParams params) throws IOException {
        // ISO-8859-1 maps every byte to one char, so binary streams never fail to decode.
        String pdf = new String(IOUtils.toByteArray(new FileInputStream(input.getFileDescriptor())), StandardCharsets.ISO_8859_1);
        // A file without the PDF header fails the open with an IOException.
        if (!pdf.startsWith("%PDF-")) {
            throw new IOException("not a PDF document");
        }
        for (Matcher page = PAGE.matcher(pdf); page.find(); ) {
            // Fractional sizes are truncated, e.g. 595.28 becomes 595.
            pages.add(new int[] {(int) Double.parseDouble(page.group(1)), (int) Double.parseDouble(page.group(2))});
        }
    }

    @Implementation
    protected int getNumPages() {
        return pages.size();
    }

    @Implementation
    protected int getPageWidth(int index) {
        // An index outside the parsed pages throws from List.get.
        return pages.get(index)[0];
    }

    @Implementation
    protected int getPageHeight(int index) {
        return pages.get(index)[1];
    }

    @Implementation
    protected void retainPage(int index) {
    }

    @Implementation
    protected void releasePage(int index) {
    }

    /**
     * The bitmap is left as the caller filled it.
     */
    @Implementation
    protected void renderPage(int index, Bitmap bitmap, Rect clip, Matrix transform, RenderParams params, boolean forPrinting) {
    }

    @Implementation
    protected void ensurePdfDestroyed() {
    }
}
