package sk.selvanor.cacheprinter.programs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Applies one OutputTransformerFilter to a stream or to files in place. Each file is written to a
 * temp file first and then copied back over the original.
 */
public class OutputTransformer {
	
	private OutputTransformerFilter otFilter;
	private String inputEnc;
	private String outputEnc;

	public OutputTransformer(OutputTransformerFilter aOTFilter,
			String aInputEnc, String aOutputEnc) {
		otFilter = aOTFilter;
		inputEnc = aInputEnc;
		outputEnc = aOutputEnc;
	}

	public void transform(String filename) throws IOException {
		BufferedReader br;
		File tempFile = null, inFile = null;
		InputStreamReader ir;
		OutputStreamWriter ow;
		
		// A null filename means a filter pipe from stdin to stdout; files are rewritten in place. Both
		// use the configured encodings.
		if (filename == null) {
			ir = new InputStreamReader(System.in, inputEnc);
			ow = new OutputStreamWriter(System.out, outputEnc);
		}else {
			// The file name is used as the temp prefix; File.createTempFile needs three characters.
			tempFile = File.createTempFile(filename + "-ot", null);
			tempFile.deleteOnExit();
			inFile = new File(filename);
			ir = new InputStreamReader(new FileInputStream(inFile), inputEnc);
			ow = new OutputStreamWriter(new FileOutputStream(tempFile), outputEnc);
		}
		br = new BufferedReader(ir);
		
		int BUF_SIZE = 16 * 1024;
		char[] buffer = new char[BUF_SIZE];
		int nr = 0;
		// The text is read in chunks of up to 16K chars and the filter sees it whole, so a pattern
		// may span a chunk boundary.
		StringBuilder sb = new StringBuilder();
		while ((nr = br.read(buffer)) > 0) {
			sb.append(buffer, 0, nr);
		}
		ow.write(otFilter.transform(sb.toString()));

		// The writers must be closed before the copy-back, or buffered output would be missing
		// from the temp file.
		ir.close();
		ow.close();
		
		if (tempFile != null) {
			// copy the transformed temp file back over the original
			ir = new InputStreamReader(new FileInputStream(tempFile), outputEnc);
			ow = new OutputStreamWriter(new FileOutputStream(inFile), outputEnc);
			br = new BufferedReader(ir);
			while ((nr = br.read(buffer)) > 0) {
				ow.write(buffer, 0, nr);
			}
			ir.close();
			ow.close();
		}
	}

	public static void runCommandLine(String[] args,
			OutputTransformerFilter otFilter, String inputEnc, String outputEnc)
			throws IOException {
		OutputTransformer oTransformer = new OutputTransformer(otFilter,
				inputEnc, outputEnc);
		// With no arguments the tool acts as a stdin/stdout filter. Otherwise each argument is
		// rewritten in order.
		if (args.length > 0) {
			for (int i = 0; i < args.length; ++i) {
				oTransformer.transform(args[i]);
			}
		} else {
			oTransformer.transform(null);
		}
	}
	
	

}
