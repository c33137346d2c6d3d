/*
 * Vungle's callbacks carry no place or ad type. Each one is therefore credited to the unit's
 * _currentPlace and _currentAdType as they stand when it arrives.
 */
package com.aldelia.plugin;

import com.aldelia.reflect.AdActionType;
import com.aldelia.reflect.AdType;
import com.vungle.publisher.EventListener;

/**
 * Vungle callbacks for PluginVungle as an ad unit: each reaches the unit's observers under the
 * place being played, and an incentivized place reports the REWARD_* actions and its reward.
 */
public class PluginAdUnitListener implements EventListener {
  private final PluginVungle _unit;

  public PluginAdUnitListener(PluginVungle unit) {
    _unit = unit;
  }

  private boolean rewarded() {
    return _unit._currentAdType == AdType.REWARDED;
  }

  @Override
  public void onAdPlayableChanged(boolean isAdPlayable) {
    _unit.notifyAvailability(isAdPlayable, _unit._currentPlace);
  }

  @Override
  public void onAdUnavailable(String errMessage) {
    // Unavailability is only logged, and no availability or result reaches observers.
    AldeliaLog.d(PluginVungle.TAG, errMessage);
  }

  @Override
  public void onAdStart() {
    _unit.notifyPlayAdResult(_unit._currentPlace, rewarded() ? AdActionType.REWARD_STARTED : AdActionType.AD_STARTED, null);
  }

  @Override
  public void onAdEnd(boolean wasCallToActionClicked) {
    _unit.notifyPlayAdResult(_unit._currentPlace, rewarded() ? AdActionType.REWARD_ENDED : AdActionType.AD_ENDED, null);
  }

  @Override
  public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
    // Vungle names no amount, so a completed incentivized view pays one unit.
    if (rewarded()) {
      // isCompletedView becomes the reward's success flag, so a skipped view still reports a
      // reward, marked as failed.
      _unit.notifyRewardResult(_unit._currentPlace, 1, isCompletedView);
    }
  }
}
