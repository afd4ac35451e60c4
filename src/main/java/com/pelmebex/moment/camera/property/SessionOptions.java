package com.pelmebex.moment.camera.property;

/**
 * The camera's session parameters. CameraManager keeps one, and no setting is read from or written
 * to it.
 */
public class SessionOptions {
}
