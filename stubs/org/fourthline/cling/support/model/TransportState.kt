// Stand-in for Cling's AVTransport transport state: the states the stand-in renderer reports.
package org.fourthline.cling.support.model

enum class TransportState {
    STOPPED,
    PLAYING
}
