/*
 * Holds either a success value or a Throwable in one untyped field, so Java code can check an
 * outcome without Kotlin's Result type. Failure is judged only by whether the stored value is a
 * Throwable. result() folds a Kotlin Result into the matching factory.
 */
package com.yh.sdk.common.callback

class JavaResult<T> private constructor(private val value: Any?) {
    fun isSuccess(): Boolean = value !is Throwable

    fun isFailure(): Boolean = value is Throwable

    fun getOrNull(): T? =
        when {
            isFailure() -> null
            else -> value as T?
        }

    fun exceptionOrNull(): Throwable? =
        when (value) {
            is Throwable -> value
            else -> null
        }

    override fun toString(): String = value.toString()

    companion object {
        @JvmStatic
        fun <T> success(value: T): JavaResult<T> = JavaResult(value)

        @JvmStatic
        fun <T> failure(exception: Throwable): JavaResult<T> = JavaResult(exception)

        @JvmStatic
        fun result(result: Result<*>): JavaResult<*> = result.fold(JavaResult.Companion::success, JavaResult.Companion::failure)
    }
}
