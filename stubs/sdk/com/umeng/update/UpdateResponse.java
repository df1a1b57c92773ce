// A stand-in for the Umeng update SDK's UpdateResponse (the update service's answer): not the SDK itself.
// This stand-in never offers a version, so the answer carries nothing.
package com.umeng.update;

public class UpdateResponse {
}
