// Stand-in for the PDF viewer's listener (com.github.barteksc.pdfviewer), because the served viewer
// loads the native pdfium library, which cannot run on the JVM. Only the member the app uses.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
