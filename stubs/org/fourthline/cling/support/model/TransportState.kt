// Stand-in for Cling's AVTransport transport state.
package org.fourthline.cling.support.model

/**
 * Only two states, unlike Cling's enum, which also has TRANSITIONING, PAUSED_PLAYBACK,
 * NO_MEDIA_PRESENT and others.
 */
enum class TransportState {
    STOPPED,
    PLAYING
}
