/* Stand-in for com.iflytek.speech.SpeechError (iFlytek speech): why a recognition failed. */
package com.iflytek.speech;

public class SpeechError {
}
