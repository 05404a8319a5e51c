package com.iqiyi.game.bingo.crashreporter;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Reads the first process block of an Android traces text ("----- pid N at ... -----",
 * "Cmd line: <process>", thread blocks, "----- end N -----") and takes the "main" thread's stack,
 * up to the blank line that ends it. Returns null when there is no such block.
 */
class TracesParser {

    static TracesItem parse(String path) {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(path));
            String app = null;
            StringBuilder stack = null;
            boolean inPid = false;
            boolean inMain = false;
            String line;
            while ((line = br.readLine()) != null) {
                // Lines before the first pid header are skipped.
                if (line.startsWith("----- pid ")) {
                    inPid = true;
                } else if (!inPid) {
                    continue;
                } else if (line.startsWith("----- end")) {
                    break;
                } else if (app == null && line.startsWith("Cmd line:")) {
                    app = line.substring("Cmd line:".length()).trim();
                } else if (stack == null && line.startsWith("\"main\"")) {
                    stack = new StringBuilder(line).append('\n');
                    inMain = true;
                } else if (inMain) {
                    // A blank line ends the main thread's block.
                    if (line.trim().isEmpty()) {
                        inMain = false;
                    } else {
                        stack.append(line).append('\n');
                    }
                }
            }
            // Without a process name nothing is returned, even if a stack was found.
            if (app == null || app.isEmpty()) {
                return null;
            }
            return new TracesItem(app, stack == null ? "" : stack.toString().trim());
        } catch (Exception e) {
            return null;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
