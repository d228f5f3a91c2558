/*
 * Waits for a Future's result even if the thread is interrupted. It calls get again after each
 * interrupt, then sets the interrupt flag again before returning or throwing.
 */
package com.google.common.util.concurrent;

import com.google.common.annotations.Beta;
import com.google.common.annotations.GwtCompatible;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

@GwtCompatible(emulated = true)
@Beta
public final class Uninterruptibles {
   @CanIgnoreReturnValue
   public static <V> V getUninterruptibly(Future<V> future) throws ExecutionException {
      // Remembers that an interrupt was swallowed, so the calling thread still sees it afterwards.
      boolean interrupted = false;

      try {
         while(true) {
            try {
               // An ExecutionException leaves this loop at once but still passes through the
               // finally block.
               return future.get();
            } catch (InterruptedException ignored) {
               interrupted = true;
            }
         }
      } finally {
         // Restore the interrupt status once the result or failure is available
         if (interrupted) {
            Thread.currentThread().interrupt();
         }
      }
   }

   private Uninterruptibles() {
   }
}
