package com.device.proto;

/**
 * The queue of Speex frames that DeviceLiveActivity.OnCallbackAVData fills for kind 1 and
 * ListenTask drains: the same queue as VideoDecoder.
 */
public class AudioDecoder extends VideoDecoder {
}
