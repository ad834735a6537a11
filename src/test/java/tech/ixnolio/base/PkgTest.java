/*
 * Checks that scanning a package held in a jar returns classes from the package itself and from a
 * nested subpackage.
 */
package tech.ixnolio.base;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Set;

import org.junit.jupiter.api.Test;

class PkgTest {

   @Test
   void scansPackageInJarWithSubpackages() {
      Set<Class<?>> classes = Pkg.scan("org.apache.logging.log4j");
      assertTrue(classes.contains(org.apache.logging.log4j.LogManager.class));
      assertTrue(classes.contains(org.apache.logging.log4j.spi.LoggerContext.class));
   }
}
