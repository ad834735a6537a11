/*
 * Installs a handler for the hang-up signal, raises that signal in the running JVM and waits up to
 * five seconds for the handler to report its type through a future.
 */
package tech.ixnolio.ist;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import sun.misc.Signal;

class SignalExTest {

   @Test
   void handlerGetsSignal() throws Exception {
      CompletableFuture<SignalEx.SignalType> got = new CompletableFuture<>();
      SignalEx.init(got::complete).install(SignalEx.SignalType.HUP);
      Signal.raise(new Signal("HUP"));
      assertEquals(SignalEx.SignalType.HUP, got.get(5, TimeUnit.SECONDS));
   }
}
