/*
 * A billing item that, on a successful purchase, takes the game callback held by the activity and
 * reports its product index and ad-free flag; FlowGame implements that callback to credit coins.
 */
package com.lanbetor.pocketrailroad;

import android.app.Activity;

import com.doodlemobile.gamecenter.DoodlePublicCallback;
import com.doodlemobile.gamecenter.billing.Goods;
import com.lanbetor.libfacebook.ConnectWithFacebook;

public class HintGoods extends Goods {
	private Activity mainActivity;
	private int index;
	private boolean adFree;

	public HintGoods(Activity activity, int id, String sku, boolean adFree) {
		super(sku);
		mainActivity = activity;
		index = id;
		this.adFree = adFree;
	}

	@Override
	public final void onPurchaseSuccess() {
		ConnectWithFacebook app = (ConnectWithFacebook)mainActivity;
		((DoodlePublicCallback)app.getGameCallback()).onPurchaseSuccess(index, adFree);
	}
}
