/*
 * Game-wall listener installed by PluginBee7.configure(JSON) when the plugin acts as an ad unit.
 * On each reward it shows the reward through the unit, then on the GL thread reports two reward
 * results keyed by campaign id. Other callbacks only log.
 */
package com.aldelia.plugin;

import com.bee7.gamewall.interfaces.Bee7GameWallManager;
import com.bee7.sdk.common.Reward;

public class PluginBee7AdUnitListener implements Bee7GameWallManager {
	protected final PluginBee7 _unit;
	
	public PluginBee7AdUnitListener(PluginBee7 unit) {
		_unit = unit;
	}
	

	@Override
	public void onGiveReward(final Reward reward) {
		AldeliaLog.d(_unit.BEE7_TAG, "Received reward: " + reward.toString());

		// This always displays the reward, regardless of PluginBee7's notification flag.
		_unit.showReward(reward);

		final int points = reward.getBee7Points();
		final int amount = reward.getVirtualCurrencyAmount();
		final String appId = reward.getAppId();
		final boolean isCapped = reward.isCapped();
		final long campaignId = reward.getCampaignId();
		final boolean isVideoReward = reward.isVideoReward();

		AldeLia.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// The key joins the campaign id and the reward kind. For example, campaign 42 with
				// amount 100 and 5 points reports "42@virtual_currency" with 100 and "42@points"
				// with 5.
				_unit.notifyRewardResult(campaignId +"@" +"virtual_currency", amount, true);
				_unit.notifyRewardResult(campaignId +"@" +"points", points, true);
			}
		});
	}

	@Override
	public void onAvailableChange(boolean available) {
		AldeliaLog.d(_unit.BEE7_TAG, "onAvailableChange " + available);
	}

	@Override
	public void onVisibleChange(final boolean visible, boolean isGameWall) {
		AldeliaLog.d(_unit.BEE7_TAG, "onVisibleChange: " + visible + " " + isGameWall);
	}

	@Override
	public boolean onGameWallWillClose() {
		AldeliaLog.d(_unit.BEE7_TAG, "onGameWallWillClose");

		return true;
	}

	@Override
	public void onReportingId(String reportingId, long reportingIdTs) {
		AldeliaLog.d(_unit.BEE7_TAG, "onReportingId " + reportingId + " " + reportingIdTs);
	}
}
