/*
 * Holds a byte array and a ReportEvent together in public, mutable fields.
 */
package com.tencent.hawk.event;

import com.tencent.hawk.bridge.ReportEvent;

final class EncodedEvent {
  public byte[] data;
  public ReportEvent event;

  public EncodedEvent(byte[] data, ReportEvent event) {
    this.data = data;
    this.event = event;
  }
}
