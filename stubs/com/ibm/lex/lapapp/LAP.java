/*
 * Stand-in for the licence-acceptance program that LapInvoker runs in a terminal (outside code that is not to be
 * had; packed as lap/LAPApp_051506J9.jar of the install by the build). It shows the licence text found in the -l
 * directory and records the user's own answer under the -s directory (license/status.dat, read back by
 * LapInvoker.alreadyAccepted). Exit codes are LapInvoker's: 9 accepted, 3 declined, 11 no licence text,
 * 17 missing arguments, 21 status not writable. Nothing is accepted without the user's answer.
 */
package com.ibm.lex.lapapp;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

public class LAP {

    public static void main(String[] args) throws IOException {
        String licenseDir = null;
        String statusDir = null;
        for (int i = 0; i < args.length - 1; i++) {
            if ("-l".equals(args[i])) {
                licenseDir = args[++i];
            } else if ("-s".equals(args[i])) {
                statusDir = args[++i];
            }
        }
        if (licenseDir == null || statusDir == null) {
            System.exit(17);
        }
        Locale locale = Locale.getDefault();
        File text = null;
        for (String name : new String[] { "LA_" + locale, "LA_" + locale.getLanguage(), "LA_en" }) {
            if (text == null && new File(licenseDir, name).isFile()) {
                text = new File(licenseDir, name);
            }
        }
        if (text == null) {
            System.exit(11);
        }
        System.out.println(new String(Files.readAllBytes(text.toPath()), StandardCharsets.UTF_8));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        while (true) {
            System.out.println("Enter 1 to accept the licence agreement or 2 to decline it:");
            String answer = in.readLine();
            if (answer == null || "2".equals(answer.trim())) {
                System.exit(3);
            }
            if ("1".equals(answer.trim())) {
                File status = new File(statusDir, "license/status.dat");
                try {
                    status.getParentFile().mkdirs();
                    Files.write(status.toPath(), ("#licence acceptance\nStatus=9\n").getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    System.exit(21);
                }
                System.exit(9);
            }
        }
    }
}
