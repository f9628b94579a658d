/*
 * Stand-in for the RecordButton library, which no registry here serves.
 */
package com.emrekose.recordbutton;

public interface OnRecordListener {
    void onRecord();

    void onRecordCancel();

    void onRecordFinish();
}
