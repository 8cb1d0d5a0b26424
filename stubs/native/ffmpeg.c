/*
 * Stand-in for the FFmpeg libraries the preview player loads (avcodec-57, avdevice-57, avfilter-6,
 * avformat-57, avutil-55, swresample-2, swscale-4): empty libraries, since the player stand-in in
 * player.c decodes nothing. build.sh builds this file under each of those names.
 */
