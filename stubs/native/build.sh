#!/bin/bash
# Builds the native stand-ins (see the comment atop each .c file) into $1/lib<name>.so, with the
# JDK's jni.h; java.library.path points at $1.
set -e
out=$1
src=$(cd "$(dirname "$0")" && pwd)
jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}
inc="-I$jdk/include -I$jdk/include/linux"
mkdir -p "$out"
cc() { gcc -shared -fPIC -O2 $inc -o "$out/lib$1.so" "$src/$2"; }
for name in avcodec-57 avdevice-57 avfilter-6 avformat-57 avutil-55 swresample-2 swscale-4; do
	cc "$name" ffmpeg.c
done
cc ffmpegplayer player.c
cc StitchLibShared stitcher.c
