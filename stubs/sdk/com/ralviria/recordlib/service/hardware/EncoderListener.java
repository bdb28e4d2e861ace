// Stand-in for recordlib's encoder listener
// (com.ralviria.recordlib.service.hardware.EncoderListener, missing from the tree): MicrophoneEncoder
// passes one to its MediaEncoderCore; none of its members are called by the tree's code, so the
// stand-in declares none.
package com.ralviria.recordlib.service.hardware;

public interface EncoderListener {
}
