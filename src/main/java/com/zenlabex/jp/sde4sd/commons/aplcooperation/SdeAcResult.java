package com.zenlabex.jp.sde4sd.commons.aplcooperation;

/**
 * セキュアディレクトリ戻り値enum.<br>
 */
public enum SdeAcResult {
	// ﾕｰｻﾞ発行ｲﾝﾃﾝﾄ起動時戻り値
	/** 処理成功 */
	SUCCESS,
	/** 不正なｾｷｭﾘﾃｨﾌﾟﾛﾌｧｲﾙ */
	INVALID_DIRECTIVE,
	/** 不正な引数 */
	INVALID_PARAMS,
	/** 許可されないﾌｧｲﾙを開く */
	OPEN_RESTRICTED_FILE,
	/** 該当アプリなし */
	NOT_FOUND_APL,
	/** 保存失敗 */
	SAVE_FAILURE;
}
