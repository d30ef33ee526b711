package camera

/** Carries the view that asked for a tap-to-focus to the camera's focus callback. */
class CameraFocusCallback(val target: Any)
