/*
 * Finds every class in a package and its subpackages by asking the context class loader for each
 * resource location of the package's directory path. Each location is then walked either as a
 * filesystem directory tree (scanDir) or as the entries of a jar file. Both routes turn a .class
 * file name into a binary class name and hand it to load. load registers the class without running
 * static initializers and drops names that fail to load. Results accumulate in one HashSet passed
 * down the calls, so a class reached through two locations appears once.
 */
package tech.ixnolio.base;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * 包扫描工具
 */
public class Pkg {

   /**
    * 扫描包及其子包中的全部类,目录与jar包均可,类只加载不初始化.
    *
    * @param pkg 包名
    * @return 包中的类
    */
   public static Set<Class<?>> scan(String pkg) {
      Set<Class<?>> classes = new HashSet<>();
      // Resource paths use '/', so a.b becomes a/b; the jar branch also matches entry names
      // against this form.
      String dir = pkg.replace('.', '/');
      ClassLoader loader = Thread.currentThread().getContextClassLoader();
      try {
         Enumeration<URL> urls = loader.getResources(dir);
         while (urls.hasMoreElements()) {
            URL url = urls.nextElement();
            // Only file: and jar: URLs are handled; a location with any other protocol is skipped
            // without error.
            if ("file".equals(url.getProtocol())) {
               // getFile() returns the percent-encoded path, so spaces or non-ASCII characters
               // must be decoded before File can find the directory.
               scanDir(new File(URLDecoder.decode(url.getFile(), StandardCharsets.UTF_8)), pkg, loader, classes);
            } else if ("jar".equals(url.getProtocol())) {
               JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
               Enumeration<JarEntry> entries = jar.entries();
               while (entries.hasMoreElements()) {
                  String name = entries.nextElement().getName();
                  // The dir + "/" prefix also matches nested subpackages: org/x/y/Z.class under
                  // dir org/x becomes org.x.y.Z after the 6 characters of ".class" are cut.
                  if (name.startsWith(dir + "/") && name.endsWith(".class")) {
                     load(name.substring(0, name.length() - 6).replace('/', '.'), loader, classes);
                  }
               }
            }
         }
      } catch (IOException e) {
         throw new UncheckedIOException(e);
      }
      return classes;
   }

   private static void scanDir(File dir, String pkg, ClassLoader loader, Set<Class<?>> classes) {
      File[] files = dir.listFiles();
      if (files == null) {
         return;
      }
      for (File f : files) {
         String name = f.getName();
         if (f.isDirectory()) {
            // Subdirectory names extend the package name, mirroring the directory path.
            scanDir(f, pkg + "." + name, loader, classes);
         } else if (name.endsWith(".class")) {
            // Foo.class in package a.b loads as a.b.Foo; a nested class file such as
            // Outer$In.class gives the binary name a.b.Outer$In, which forName accepts.
            load(pkg + "." + name.substring(0, name.length() - 6), loader, classes);
         }
      }
   }

   private static void load(String name, ClassLoader loader, Set<Class<?>> classes) {
      try {
         // initialize=false means static blocks of scanned classes do not run here.
         classes.add(Class.forName(name, false, loader));
      } catch (ClassNotFoundException | LinkageError e) {
         //无法加载的类(如module-info)忽略.
      }
   }
}
