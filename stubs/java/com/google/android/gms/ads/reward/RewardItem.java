// Stand-in for the ad service's reward, handed to onRewarded.
package com.google.android.gms.ads.reward;

public class RewardItem {
}
