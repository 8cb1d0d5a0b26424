// Stand-in for the PDF viewer library's PDFView (a renderer, not served): a plain View that reads
// the document from its stream and keeps its bytes; it draws no pages.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class PDFView extends View {
	private byte[] document;

	public PDFView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Configurator fromStream(InputStream stream) {
		return new Configurator(stream);
	}

	// The bytes of the last loaded document, or null.
	public byte[] getDocument() {
		return document;
	}

	public class Configurator {
		private final InputStream stream;

		Configurator(InputStream stream) {
			this.stream = stream;
		}

		public void load() {
			try (InputStream in = stream) {
				document = in.readAllBytes();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			invalidate();
		}
	}
}
