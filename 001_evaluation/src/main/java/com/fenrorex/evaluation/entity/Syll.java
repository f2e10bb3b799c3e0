/*
 * Empty class with no fields or methods, so it carries no state.
 */
package com.fenrorex.evaluation.entity;

public class Syll {
}
