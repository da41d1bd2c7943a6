package com.pelrano.forfitting2.util.database;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Splits an SQL file of the assets into its statements.
 */

public class SQLParser {

    /**
     * Read the statements of an SQL file, in file order. Comments ("--" to the end of the
     * line) are dropped; a ';' ends a statement unless it is quoted.
     *
     * @param assetPath The file's path inside the assets.
     * @param assets The app's assets.
     * @return Each statement without its ending ';'.
     * @throws IOException If the file can't be read.
     */

    public static List<String> parseSqlFile(String assetPath, AssetManager assets)
        throws IOException {

        BufferedReader reader = new BufferedReader(new InputStreamReader(
                assets.open(assetPath), Charset.forName("UTF-8")));
        StringBuilder sql = new StringBuilder();

        try {
            int c;

            while ((c = reader.read()) != -1) {
                sql.append((char) c);
            }
        } finally {
            reader.close();
        }

        List<String> statements = new ArrayList<String>();
        StringBuilder statement = new StringBuilder();
        char quote = 0;
        int length = sql.length();

        for (int i = 0; i < length; i++) {
            char c = sql.charAt(i);
            char next = i + 1 < length ? sql.charAt(i + 1) : 0;

            if (quote != 0) {
                statement.append(c);

                if (c == quote) {
                    quote = 0;
                }
            } else if (c == '-' && next == '-') {
                while (i < length && sql.charAt(i) != '\n') {
                    i++;
                }
                statement.append('\n');
            } else if (c == ';') {
                addStatement(statements, statement);
            } else {
                if (c == '\'' || c == '"') {
                    quote = c;
                }

                statement.append(c);
            }
        }

        addStatement(statements, statement);
        return statements;
    }

    private static void addStatement(List<String> statements, StringBuilder statement) {
        String text = statement.toString().trim();

        if (text.length() > 0) {
            statements.add(text);
        }

        statement.setLength(0);
    }
}
