package com.brilevex.motioncamera.utils;

/**
 * A repeating task. CodeAudio declares two fields of this type but never assigns or runs them;
 * its reading and encoding loops are plain threads.
 */
public class LoopTask {
}
