/*
 * Parses a plugin APK file into a PackageParser.Package by picking a parser class for the running
 * API level. The three paths currently run identical code: parse with the given flags, turn a
 * parse failure into an IllegalStateException, then try to collect certificates and ignore any
 * failure there, so the returned package may carry no signature data.
 */
package com.iqiyi.iflex.helper;

import android.content.Context;
import android.content.pm.PackageParser;
import android.os.Build;
import android.util.Log;

import java.io.File;

public final class PackageParserUtil {

    /**
     * The Context is passed along to each parser but none of them uses it.
     */
    public static final PackageParser.Package parsePackage(Context ctx, File pkgFile, int flags) {
        Log.d("iFlex", "parsePackage: " + pkgFile);
        PackageParser.Package pkg;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            pkg = Api24PackageParser.parse(ctx, pkgFile, flags);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pkg = Api21PackageParser.parse(ctx, pkgFile, flags);
        } else {
            pkg = LegacyPackageParser.parse(ctx, pkgFile, flags);
        }

        return pkg;
    }

    private final static class Api21PackageParser {

        static final PackageParser.Package parse(Context ctx, File pkgFile, int flags) {
            PackageParser.Package pkg;
            PackageParser parser = new PackageParser();
            try {
                pkg = parser.parsePackage(pkgFile, flags);
            } catch (PackageParser.PackageParserException e) {
                // The checked parse exception is wrapped so callers need not declare it; its cause
                // is kept.
                throw new IllegalStateException(e);
            }
            // collect certificates, failures are ignored
            try {
                // Any Throwable here is ignored, so a package whose certificates cannot be read is
                // still returned.
                PackageParser.collectCertificates(pkg, false);
            } catch (Throwable t) {
            }
            return pkg;
        }

    }

    private final static class Api24PackageParser {

        static final PackageParser.Package parse(Context ctx, File pkgFile, int flags) {
            PackageParser.Package pkg;
            PackageParser parser = new PackageParser();
            try {
                pkg = parser.parsePackage(pkgFile, flags);
            } catch (PackageParser.PackageParserException e) {
                throw new IllegalStateException(e);
            }
            // collect certificates, failures are ignored
            try {
                PackageParser.collectCertificates(pkg, false);
            } catch (Throwable t) {
            }
            return pkg;
        }

    }

    private final static class LegacyPackageParser {

        /**
         * Delegates to the API 21 parser, so API levels below 21 use the same code path.
         */
        static final PackageParser.Package parse(Context ctx, File pkgFile, int flags) {
            return Api21PackageParser.parse(ctx, pkgFile, flags);
        }

    }
}
