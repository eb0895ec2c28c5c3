package com.zenlabex.jp.sde4sd.commons.aplcooperation;

import androidx.core.content.FileProvider;

/**
 * アプリ連携で他アプリへ渡すファイルの FileProvider。
 * SdeAcFileOpener が authority "jp.lg.tokyo.metro.waterworks.suidoapp.aplcooperation.SdeAcFileProvider"
 * で content URI を作成する。公開パスはマニフェストの meta-data (xml/ac_file_paths) で指定する。
 */
public class SdeAcFileProvider extends FileProvider {
}
