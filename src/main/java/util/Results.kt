@file:JvmName("Results")

package util

// kotlin.Result is an inline class: Java sees its value unboxed (the value, or a failure made by
// kotlin.ResultKt.createFailure) and can't call its boxing members, whose JVM names are mangled.
// The Java callbacks that hand a Result to a Function1, or read one, do it through these.

/** Boxes an unboxed result value, as a Function1 receives it. */
@JvmName("box")
fun box(raw: Result<Any?>): Any = raw

/** The unboxed value of a boxed result. */
@Suppress("UNCHECKED_CAST")
@JvmName("unbox")
fun unbox(boxed: Any): Result<Any?> = boxed as Result<Any?>

/** The failure of an unboxed result value, or null on success. */
@JvmName("exceptionOrNull")
fun exceptionOrNull(raw: Result<Any?>): Throwable? = raw.exceptionOrNull()
