/*
 * TEST-SIDE STAND-IN: a Robolectric shadow of dalvik.system.DexFile. It stands in for the dex
 * listing that Robolectric lacks, so that the real Sugar 1.3 finds its tables and creates them.
 * It fills in the host, not the app.
 */
package com.galleto.arenaassistant.robolectric;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import dalvik.system.DexFile;

/**
 * Sugar ORM 1.3 finds its SugarRecord classes by listing the app's dex with dalvik.system.DexFile.
 * Under Robolectric there is no dex: DexFile's natives return null and DexFile.entries() throws an NPE.
 * This shadow lists the classes on the test class path instead, under DOMAIN_PACKAGE_NAME
 * (or the app package when that meta-data is absent).
 */
@Implements(DexFile.class)
public class ShadowSugarDexFile {

    /**
     * The file name is ignored and nothing is opened, so any path, even a missing one, is
     * accepted.
     */
    @Implementation
    protected void __constructor__(String fileName) {
        // nothing to open
    }

    /**
     * Rebuilds the list on every call. It maps the package prefix to a resource path, gathers
     * every .class under it from each class path root, subpackages included, and returns the names
     * sorted. The TreeSet drops a name that turns up in more than one root.
     */
    @Implementation
    protected Enumeration<String> entries() {
        Context context = RuntimeEnvironment.getApplication();
        String prefix = null;
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = ai.metaData;
            // metaData is null when the manifest has no meta-data, and a missing key also gives
            // null.
            prefix = meta == null ? null : meta.getString("DOMAIN_PACKAGE_NAME");
        } catch (PackageManager.NameNotFoundException e) {
            // fall through
        }
        // An empty value counts as absent and falls back to the package name.
        if (prefix == null || prefix.isEmpty()) {
            prefix = context.getPackageName();
        }
        TreeSet<String> names = new TreeSet<>();
        // For example, com.galleto.arenaassistant becomes com/galleto/arenaassistant.
        String dir = prefix.replace('.', '/');
        try {
            Enumeration<URL> roots = context.getClassLoader().getResources(dir);
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                // Roots with any other protocol are skipped without notice.
                if ("file".equals(url.getProtocol())) {
                    Path pkgDir = Paths.get(url.toURI());
                    Path root = pkgDir;
                    // Climbs one parent per prefix segment to reach the class path root: three
                    // segments take .../classes/com/galleto/arenaassistant up to .../classes.
                    for (int i = 0; i < prefix.split("\\.").length; i++) {
                        root = root.getParent();
                    }
                    final Path base = root;
                    try (Stream<Path> files = Files.walk(pkgDir)) {
                        files.filter(p -> p.toString().endsWith(".class")).forEach(p -> {
                            String rel = base.relativize(p).toString();
                            // Relative to that root, com/galleto/arenaassistant/sub/Foo.class
                            // loses its six-character .class suffix and becomes
                            // com.galleto.arenaassistant.sub.Foo; nested classes keep their $
                            // part.
                            names.add(rel.substring(0, rel.length() - 6).replace(File.separatorChar, '.'));
                        });
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    for (JarEntry e : Collections.list(jar.entries())) {
                        String n = e.getName();
                        // The trailing slash keeps out a sibling package that only starts with the
                        // same text, such as com/galleto/arenaassistantx.
                        if (n.startsWith(dir + "/") && n.endsWith(".class")) {
                            names.add(n.substring(0, n.length() - 6).replace('/', '.'));
                        }
                    }
                }
            }
        } catch (IOException e) {
            // Rethrown unchecked because DexFile.entries() declares no checked exception.
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return Collections.enumeration(names);
    }

    @Implementation
    protected void close() {
    }
}
