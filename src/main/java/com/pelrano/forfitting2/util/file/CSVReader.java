package com.pelrano.forfitting2.util.file;

import java.io.Reader;

/**
 * Reads comma separated records, with '"' as the quote character, through opencsv.
 */

public class CSVReader extends au.com.bytecode.opencsv.CSVReader {

    public CSVReader(Reader reader) {
        super(reader);
    }
}
