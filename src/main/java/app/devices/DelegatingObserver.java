/*
 * Adapts a ResultCallback lambda to a LiveData Observer, passing each onChanged value to the
 * callback's invoke. Equality and hash code are taken from the callback, so two adapters around
 * equal callbacks count as the same observer. The kind passed in selects a branch in every method,
 * and every branch of each method does the same work.
 */
package app.devices;

import androidx.lifecycle.Observer;

import app.sync.ResultCallback;

import kotlin.Function;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.Lambda;

/**
 * An observer that forwards every change to a wrapped lambda and compares
 * equal to other adapters wrapping the same function.
 */
public final class DelegatingObserver
   implements Observer, FunctionAdapter
{
//region Fields

   public final int _kind;
   /**
    * Must be a ResultCallback; every method casts it, so any other Lambda fails with a
    * ClassCastException on first use.
    */
   public final Lambda functionBase;

//endregion

//region Constructor

   public DelegatingObserver(Lambda functionBase, int kind) {
      _kind = kind;
      this.functionBase = functionBase;
   }

//endregion

//region Interfaces

   @Override
   public final Function<?> getFunctionDelegate() {
      // Returns the wrapped callback, which other adapters compare against in equals.
      switch(_kind) {
         case 0: {
            return (ResultCallback)this.functionBase;
         }
         case 1: {
            return (ResultCallback)this.functionBase;
         }
         default: {
            return (ResultCallback)this.functionBase;
         }
      }
   }

   @Override
   public final boolean equals(Object other) {
      switch(_kind) {
         case 0: {
            boolean tmpRes15 = false;
            // Only an object that is both an Observer and a FunctionAdapter can be equal. Its
            // delegate is compared with this callback's equals, so an adapter wrapping the same
            // callback instance matches.
            if(other instanceof Observer && other instanceof FunctionAdapter) {
               Function<?> tmpRes16 = ((FunctionAdapter)other).getFunctionDelegate();
               tmpRes15 = ((ResultCallback)this.functionBase).equals(tmpRes16);
            }
            return tmpRes15;
         }
         case 1: {
            boolean tmpRes5 = false;
            if(other instanceof Observer && other instanceof FunctionAdapter) {
               Function<?> tmpRes6 = ((FunctionAdapter)other).getFunctionDelegate();
               tmpRes5 = ((ResultCallback)this.functionBase).equals(tmpRes6);
            }
            return tmpRes5;
         }
         default: {
            boolean tmpRes5 = false;
            if(other instanceof Observer && other instanceof FunctionAdapter) {
               Function<?> tmpRes6 = ((FunctionAdapter)other).getFunctionDelegate();
               tmpRes5 = ((ResultCallback)this.functionBase).equals(tmpRes6);
            }
            return tmpRes5;
         }
      }
   }

   @Override
   public final int hashCode() {
      // Hashes the callback, so adapters that are equal through equals also share a hash code.
      switch(_kind) {
         case 0: {
            return ((ResultCallback)this.functionBase).hashCode();
         }
         case 1: {
            return ((ResultCallback)this.functionBase).hashCode();
         }
         default: {
            return ((ResultCallback)this.functionBase).hashCode();
         }
      }
   }

   @Override
   public final void onChanged(Object arg) {
      // Each change value, including null, is handed unchanged to the callback.
      switch(_kind) {
         case 0: {
            ((ResultCallback)this.functionBase).invoke(arg);
            break;
         }
         case 1: {
            ((ResultCallback)this.functionBase).invoke(arg);
            break;
         }
         default: {
            ((ResultCallback)this.functionBase).invoke(arg);
            break;
         }
      }
   }

//endregion
}
