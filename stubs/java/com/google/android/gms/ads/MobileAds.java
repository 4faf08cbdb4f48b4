// Stand-in for the ad service's entry point: it keeps the application id it is initialised with
// and hands out rewarded ads.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {
	public static String applicationId;

	private MobileAds() {
	}

	public static void initialize(Context context, String applicationId) {
		MobileAds.applicationId = applicationId;
	}

	public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
		return new RewardedVideoAd();
	}
}
