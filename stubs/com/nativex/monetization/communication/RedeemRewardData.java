/*
 * Stand-in for the NativeX monetization SDK (see com.nativex.monetization.MonetizationManager): the
 * rewards of one redeem.
 */
package com.nativex.monetization.communication;

import com.nativex.monetization.business.reward.Reward;

import java.util.List;

public class RedeemRewardData {
	private final List<Reward> mRewards;

	public RedeemRewardData(List<Reward> rewards) {
		mRewards = rewards;
	}

	public List<Reward> getRewards() {
		return mRewards;
	}
}
