/*
 * Builds, shows and tracks the remote management dialogs: a progress spinner, an activation dialog
 * with mail address and key fields, a user ID and password dialog, plain message dialogs, and
 * dialogs whose button finishes the Activity. Each is made to ignore BACK, SEARCH and touches
 * outside it, so only a button or code can close it. The activation and auth dialogs are built
 * once and reused, and their confirm button is enabled only while the required input is present.
 * Dialogs shown with a code are stored in a map that getDialog reads.
 */
package com.zenlabex.jp.sbrowser4android.remote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zenlabex.jp.sbrowser4android.R;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;

import java.util.HashMap;

public class SdeRemoteManagerDialogManager {

	private final String TAG = getClass().getSimpleName();

	/** コンテキスト. */
	private Context mContext;

	/** アクティベーションキー. */
	private EditText mActivateEditText = null;

	/** メールアドレス. */
	private EditText mMailAddressEditText = null;

	/** アクティベーションダイアログ. */
	private AlertDialog mActivateDialog = null;

	/** アクティベーションダイアログのPositiveボタン. */
	private Button mAvtivatePositiveButton = null;

	/** ユーザーID入力. */
	private EditText mAuthUserEditText = null;

	/** パスワード入力. */
	private EditText mAuthPasswordEditText = null;

	/** 認証ダイアログ. */
	private AlertDialog mAuthDialog = null;

	/** 認証ダイアログのPositiveボタン. */
	private Button mAuthPositiveButton = null;

	/** 閉じるダイアログ. */
	private AlertDialog mCloseDialog = null;

	/** コールバック. */
	private SdeMdmDialogCallback mDialogCallback;

    /** ダイアログを格納Map. */
	private HashMap<String, Dialog> mDialogHashMap;

	/**
	 * 単純なメッセージダイアログの通知を受け取るためのコールバックインターフェース.
	 */
	public interface SdeMdmDialogCallback {
		/**
		 * Called when OK is pressed on a message dialog.
		 */
		public void onSuccess();
	}

	/**
	 * コンストラクタ.
	 * @param pConteConext コンテキスト
	 */
	public SdeRemoteManagerDialogManager(Context pConteConext) {
		// Only the activation fields are created here. The auth fields stay null until
		// showAuthDialog inflates its layout.
		SdeCmnLogTrace.d(TAG, "SdeRemoteManagerDialog#IN");
		mContext = pConteConext;

		// ========== 初期化 ==========
		//アクティベーションキー
		mActivateEditText = new EditText(pConteConext);
		mActivateEditText.setHint(R.string.d002_hint_activatekey);
		// The password variation masks the activation key as it is typed.
		mActivateEditText.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		//メールアドレス
		mMailAddressEditText = new EditText(pConteConext);
		mMailAddressEditText.setHint(R.string.d002_hint_mailaddress);
		SdeCmnLogTrace.d(TAG, "SdeRemoteManagerDialog#OUT");
	}

	/**
	 * アクティベーションキー.
	 */
	public EditText getActivateEditText() {
		return mActivateEditText;
	}

	/**
	 * メールアドレス.
	 */
	public EditText getMailAddresseEditText() {
		return mMailAddressEditText;
	}

	/**
	 * ユーザーID.
	 */
	public EditText getUserIdEditText() {
		// Null until showAuthDialog has run once.
		return mAuthUserEditText;
	}

	/**
	 * パスワード.
	 */
	public EditText getPasswordEditText() {
		return mAuthPasswordEditText;
	}

    /**
     * 保持しているDialogを取得する.
     * @param pDialogCode ダイアログコード
     * @return ダイアログ
     */
    public Dialog getDialog(String pDialogCode) {
        // ダイアログ
        return mDialogHashMap.get(pDialogCode);
    }

    /**
     * 保持しているDialogをセットする.
     * @param pDialogCode ダイアログコード
     * @param pDialog ダイアログ
     */
    private void setDialog(String pDialogCode, Dialog pDialog) {
        // The map is created on the first store, so getDialog needs at least one dialog shown with
        // a code first. Storing under an existing code replaces the earlier dialog.
        SdeCmnLogTrace.d(TAG, "setDialog#IN");
        // ダイアログ
        if (null == mDialogHashMap) {
        	mDialogHashMap = new HashMap<String, Dialog>();
        }
        mDialogHashMap.put(pDialogCode, pDialog);
        SdeCmnLogTrace.d(TAG, "setDialog#OUT");
    }

    /**
     * 処理中ダイアログの表示.
     * @param pTitle タイトル
     * @param pMessage メッセージ
     * @param pDialogCode ダイアログコード
     * @return 表示したダイアログ
     */
    public ProgressDialog showProgressDialog(String pTitle, String pMessage, String pDialogCode){
		SdeCmnLogTrace.d(TAG, "showProgressDialog#IN");
		// A new ProgressDialog is made on every call. The caller must dismiss it, because keys and
		// outside touches cannot.
		ProgressDialog progressDialog = new ProgressDialog(mContext);
		//検索ボタン、BACKボタンでは非表示にさせない
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true consumes the key, so BACK and SEARCH never cancel the spinner.
				// Other keys get default handling.
				return (KeyEvent.KEYCODE_SEARCH == keyCode || KeyEvent.KEYCODE_BACK == keyCode);
			}
        });
        //外をタッチしても非表示にさせない
        progressDialog.setCanceledOnTouchOutside(false);
        //タイトルセット
        if (null != pTitle) {
        	// A null title or message leaves that part unset.
        	progressDialog.setTitle(pTitle);
        }
        //メッセージセット
        if (null != pMessage) {
        	progressDialog.setMessage(pMessage);
        }
        //スタイルセット
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        //表示
        progressDialog.show();
        // ダイアログ保持
        this.setDialog(pDialogCode, progressDialog);
		SdeCmnLogTrace.d(TAG, "showProgressDialog#OUT");
        return progressDialog;
    }

	/**
	 * アクティベーションダイアログの表示.
	 * @param pDialogCode ダイアログコード
	 * @param pPositivButton   Positivボタン
	 * @param pNegativButton   Negativボタン
	 * @return 表示したダイアログ
	 */
	protected AlertDialog showActivationDialog(String pDialogCode, DialogInterface.OnClickListener pPositivButton,
			DialogInterface.OnClickListener pNegativButton) {
		SdeCmnLogTrace.d(TAG, "showActivationDialog#IN");

		// Built only on the first call. Later calls reuse it, so their listeners are not applied
		// and the fields keep their earlier text.
		if (null == mActivateDialog) {
			LinearLayout mActivateLyt = new LinearLayout(mContext);
			mActivateLyt.setOrientation(LinearLayout.VERTICAL);
			mActivateLyt.addView(this.getMailAddresseEditText()); //メールアドレス
			mActivateLyt.addView(this.getActivateEditText());     //アクティベーションキー
			mActivateDialog = new AlertDialog.Builder(mContext)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setMessage(R.string.d002_message)
	            	.setView(mActivateLyt)
					.setPositiveButton(
							R.string.cert,
							pPositivButton)
					.setNegativeButton(
							R.string.cancel,
							pNegativButton)
							.create();
			this.setNotCloseDialog(mActivateDialog);
		}

		//ダイアログの表示
		mActivateDialog.show();

        //ボタンの状態を変化させる
        if (null == mAvtivatePositiveButton) {
        	// getButton is called after show() because AlertDialog creates its buttons when it is
        	// first shown, and returns null before that.
        	mAvtivatePositiveButton = mActivateDialog.getButton(Dialog.BUTTON_POSITIVE);
        	// The watcher and filter are attached only once, guarded by the null check above, so
        	// repeated shows do not stack listeners.
        	mAvtivatePositiveButton.setEnabled(false); //初期は無効
        	InputFilter[] mInputFilter = new InputFilter[1];
            // Caps the activation key at 31 characters. setFilters replaces any filters already
            // set on the field.
            mInputFilter[0] = new InputFilter.LengthFilter(31);
            mActivateEditText.setFilters( mInputFilter );
        	mActivateEditText.addTextChangedListener(new TextWatcher() {
        		@Override
        		public void onTextChanged(CharSequence s, int start, int before,  int count) {
        			// start + count is the end of the inserted text. Typing the first character
        			// gives 0 + 1 = 1 and enables the button, while clearing the field gives 0 + 0
        			// and disables it.
        			if(0 < (start + count)) {
        				mAvtivatePositiveButton.setEnabled(true);
        			} else {
        				mAvtivatePositiveButton.setEnabled(false);
        			}
        		}
        		@Override
        		public void beforeTextChanged(CharSequence s, int start, int count,  int after) {
        		}
	       		@Override
	       		public void afterTextChanged(Editable s) {
	       		}
	        });
        }
		//ダイアログ保持
        this.setDialog(pDialogCode, mActivateDialog);
		SdeCmnLogTrace.d(TAG, "showActivationDialog#OUT");
		return mActivateDialog;
	}

	/**
	 * 認証ダイアログの表示.
	 * @param pDialogCode ダイアログコード
	 * @param pPositivButton   Positivボタン
	 * @param pNegativButton   Negativボタン
	 * @return 表示したダイアログ
	 */
	protected AlertDialog showAuthDialog(String pDialogCode, DialogInterface.OnClickListener pPositivButton,
			DialogInterface.OnClickListener pNegativButton) {
		SdeCmnLogTrace.d(TAG, "showAuthDialog#IN");

		if (null == mAuthDialog) {
			//ユーザーID、パスワードのレイアウト
			LayoutInflater factory = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	// Inflated with no parent. The view reaches the dialog through setView.
	    	View v = factory.inflate(R.layout.remote_auth_dialog, null);

		    // From here on, getUserIdEditText and getPasswordEditText return these fields.
		    mAuthUserEditText = (EditText)v.findViewById(R.id.remoteAuthDialogUserId);
		    mAuthPasswordEditText = (EditText)v.findViewById(R.id.remoteAuthDialogPassword);

			mAuthDialog = new AlertDialog.Builder(mContext)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setMessage(R.string.d003_message)
					.setView(v)
					.setPositiveButton(
							R.string.cert,
							pPositivButton)
					.setNegativeButton(
							R.string.cancel,
							pNegativButton)
							.create();
			this.setNotCloseDialog(mAuthDialog);
		}

		//ダイアログの表示
		mAuthDialog.show();

        //ボタンの状態を変化させる
        if (null == mAuthPositiveButton) {
        	// Looked up after show for the same reason as the activation button, and starts
        	// disabled.
        	mAuthPositiveButton = mAuthDialog.getButton(Dialog.BUTTON_POSITIVE);
        	mAuthPositiveButton.setEnabled(false); //初期は無効
        	InputFilter[] mInputFilter = new InputFilter[1];
            // Both fields are capped at 31 characters, each with its own filter array.
            mInputFilter[0] = new InputFilter.LengthFilter(31);
            mAuthUserEditText.setFilters( mInputFilter );
        	InputFilter[] filters = new InputFilter[1];
            filters[0] = new InputFilter.LengthFilter(31);
            mAuthPasswordEditText.setFilters( filters );
			// One watcher serves both fields and re-reads both on every change, so the button is
			// enabled only while neither field is empty. For example, user "a" with an empty
			// password keeps it disabled.
			TextWatcher mTextWatcher = new TextWatcher() {
				@Override
	       		public void onTextChanged(CharSequence s, int start, int before,  int count) {
	       		}
	       		@Override
	       		public void beforeTextChanged(CharSequence s, int start, int count,  int after) {
	       		}
	       		@Override
	       		public void afterTextChanged(Editable s) {
	       	        String strPassword = mAuthPasswordEditText.getText().toString();
	       	        String strUserId= mAuthUserEditText.getText().toString();
	       			if((0 < strPassword.length()) && (0 < strUserId.length())) {
	    				mAuthPositiveButton.setEnabled(true);
	    			} else {
	    				mAuthPositiveButton.setEnabled(false);
	    			}
	       		}
	        };
	        mAuthUserEditText.addTextChangedListener(mTextWatcher);
	        mAuthPasswordEditText.addTextChangedListener(mTextWatcher);
        }
		//ダイアログ保持
        this.setDialog(pDialogCode, mAuthDialog);
		SdeCmnLogTrace.d(TAG, "showAuthDialog#OUT");
		return mAuthDialog;
	}

    public AlertDialog showMessageDialog(String pMessage,
    		final SdeMdmDialogCallback pDialogCallback)
    {
    	return this.showMessageDialog(pMessage, pDialogCallback, null);
    }

    /**
     * 単純なメッセージダイアログ.
     */
    public AlertDialog showMessageDialog(String pMessage,
                                        final SdeMdmDialogCallback pDialogCallback, String pTitle)
    {
        SdeCmnLogTrace.d(TAG, "showMessageDialog#IN");
        // Stored in a field shared by all message dialogs, so OK on any of them calls the callback
        // passed most recently.
        mDialogCallback = pDialogCallback;
        // Without a title, the dialog shows only the icon, the message and OK.
        if(pTitle == null)
        {
            mCloseDialog = new AlertDialog.Builder(mContext)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setMessage(pMessage)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mDialogCallback.onSuccess();
                        }
                    }).create();
        }
        else
        {
            mCloseDialog = new AlertDialog.Builder(mContext)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setMessage(pMessage)
                    .setTitle(pTitle)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mDialogCallback.onSuccess();
                        }
                    }).create();
        }
        // Unlike the other show methods, this one does not store the dialog in the map.
        this.setNotCloseDialog(mCloseDialog);
        mCloseDialog.show();
        SdeCmnLogTrace.d(TAG, "showMessageDialog#OUT");
        return mCloseDialog;
    }

	/**
	 * ダイアログ(アプリ終了のみ)表示.
	 * @param pDialogCode ダイアログコード
	 * @param pMessage    メッセージ
	 * @param pTitle      タイトル
	 * @return 表示したダイアログ
	 */
	protected AlertDialog showShutdownDialogNotError(String pDialogCode, String pMessage, String pTitle) {
		SdeCmnLogTrace.d(TAG, "showShutdownDialog#IN");
			// Always shows a title and an OK button, and pressing OK finishes the Activity.
			// mContext must therefore be an Activity.
			mCloseDialog = new AlertDialog.Builder(mContext)
	    			.setIcon(android.R.drawable.ic_dialog_info)
	        		.setMessage(pMessage)
	                .setTitle(pTitle)
	        		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	        			@Override
	        			public void onClick(DialogInterface dialog, int which) {
	                    	((Activity) mContext).finish();
	        			}
	        		}).create();
			this.setNotCloseDialog(mCloseDialog);
			mCloseDialog.show();
		//ダイアログ保持
	    this.setDialog(pDialogCode, mCloseDialog);
		SdeCmnLogTrace.d(TAG, "showShutdownDialog#OUT");
		return mCloseDialog;
	}

	/**
	 * ダイアログ(アプリ終了のみ)表示.
	 * @param pDialogCode ダイアログコード
	 * @param pMessage    メッセージ
	 * @param pTitle      タイトル
	 * @return 表示したダイアログ
	 */
	protected AlertDialog showShutdownDialog(String pDialogCode, String pMessage,
			String pTitle) {
		SdeCmnLogTrace.d(TAG, "showShutdownDialog#IN");
        if(pTitle == null)
        {
			// With no title, the button uses the quit_app label, and with a title it reads OK.
			// Both buttons finish the Activity.
			mCloseDialog = new AlertDialog.Builder(mContext)
	    			.setIcon(android.R.drawable.ic_dialog_info)
	        		.setMessage(pMessage)
	        		.setPositiveButton(mContext.getResources().getString(R.string.quit_app), new DialogInterface.OnClickListener() {
	        			@Override
	        			public void onClick(DialogInterface dialog, int which) {
	                    	((Activity)mContext).finish();
	        			}
	        		}).create();

        }
        else
        {
            mCloseDialog = new AlertDialog.Builder(mContext)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setMessage(pMessage)
                    .setTitle(pTitle)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((Activity) mContext).finish();
                        }
                    }).create();
        }
		this.setNotCloseDialog(mCloseDialog);
		// mCloseDialog is shared with showMessageDialog and showShutdownDialogNotError, and each
		// call replaces the reference.
		mCloseDialog.show();
		//ダイアログ保持
        this.setDialog(pDialogCode, mCloseDialog);
		SdeCmnLogTrace.d(TAG, "showShutdownDialog#OUT");
        return mCloseDialog;
	}

    /**
     * 表示するダイアログは検索ボタンと戻るボタンが効かず、タッチアウトには非表示するにさせない.
     * @param aDialog 指定ダイアログ
     */
    private void setNotCloseDialog(Dialog aDialog) {
        SdeCmnLogTrace.d(TAG, "setNotCloseDialog#IN");
        //検索ボタン、戻るボタンが押されても非表示にさせない
        aDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
          @Override
          public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
               // Consuming BACK and SEARCH stops them from cancelling the dialog. With outside
               // touches also disabled, only a button or dismiss() closes it.
               return (KeyEvent.KEYCODE_SEARCH == keyCode || KeyEvent.KEYCODE_BACK == keyCode);
               }
        });
        //ダイアログ外をタッチしても非表示にさせない
        aDialog.setCanceledOnTouchOutside(false);
        SdeCmnLogTrace.d(TAG, "setNotCloseDialog#OUT");
    }
}
