/*
 * Player commands; the player screen passes several to PlaybackService.handleAction.
 */
package com.quateno.freemusicdownload.player;

public enum PlayerAction {

    PlaySingle,
    PlayList,
    PlayPause,
    NextTrack,
    PreviousTrack,
    ShiftToTrack,
    SwitchCycleMode;

}
