package com.pelverex.vuze;

public final class R {
    public static final class attr {
        public static final int camera_id=0x7f040053;
        public static final int show_fps=0x7f040163;
    }
    public static final class drawable {
        public static final int nadir=0x7f0800f6;
    }
    public static final class id {
        public static final int any=0x7f090020;
        public static final int back=0x7f090025;
        public static final int front=0x7f090091;
        public static final int texture_view=0x7f090177;
        public static final int wrapper=0x7f0901b5;
    }
    public static final class layout {
        public static final int preview_layout=0x7f0b005d;
    }
    public static final class string {
        public static final int app_name=0x7f0e0022;
    }
    public static final class styleable {
        /** Attributes that can be used with a CameraBridgeViewBase.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #CameraBridgeViewBase_camera_id com.pelverex.vuze:camera_id}</code></td><td></td></tr>
           <tr><td><code>{@link #CameraBridgeViewBase_show_fps com.pelverex.vuze:show_fps}</code></td><td></td></tr>
           </table>
           @see #CameraBridgeViewBase_camera_id
           @see #CameraBridgeViewBase_show_fps
         */
        public static final int[] CameraBridgeViewBase={
            0x7f040053, 0x7f040163
        };
        /**
          <p>This symbol is the offset where the {@link com.pelverex.vuze.R.attr#camera_id}
          attribute's value can be found in the {@link #CameraBridgeViewBase} array.
        @attr name com.pelverex.vuze:camera_id
        */
        public static final int CameraBridgeViewBase_camera_id=0;
        /**
          <p>This symbol is the offset where the {@link com.pelverex.vuze.R.attr#show_fps}
          attribute's value can be found in the {@link #CameraBridgeViewBase} array.
        @attr name com.pelverex.vuze:show_fps
        */
        public static final int CameraBridgeViewBase_show_fps=1;
    }
}
