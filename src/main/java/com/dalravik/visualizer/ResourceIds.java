/*
 * Holds the raw resource id that AudioCapture plays as its workaround sound.
 */
package com.dalravik.visualizer;

public final class ResourceIds {
     public final static class RawResources {
        public final static int av_workaround_1min = 2131558400;
     }
}
