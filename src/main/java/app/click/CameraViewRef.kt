/*
 * Holds one untyped value in a field, used to hand a CameraPanelView to RotationPopup.
 */
package app.click

class CameraViewRef(@JvmField val value: Any?)
