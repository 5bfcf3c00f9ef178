/*
 * Stand-in for the NativeX monetization SDK (see com.nativex.monetization.MonetizationManager).
 */
package com.nativex.monetization.listeners;

import com.nativex.monetization.communication.RedeemRewardData;

public interface RewardListener {
	void onRedeem(RedeemRewardData rewardData);
}
