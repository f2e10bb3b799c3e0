/*
 * Declares an empty class with no members or behavior.
 */
package com.fenrorex.evaluation.utils

class Test
