/*
 * Broad kinds of item source that drive solvent and dissolution choices.
 */
package com.selvora.immersivescience.common.chemistry.source;

public enum SourceCategory {
    BIOLOGICAL,
    MINERAL,
    PLANT,
    FOOD,
    INDUSTRIAL,
    GENERAL
}
