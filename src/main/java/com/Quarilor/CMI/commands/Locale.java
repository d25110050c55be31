package com.Quarilor.CMI.commands;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a command's LocaleEnum: each constant's enuMsg or enuList is written as a default text
 * under command.[name].info.[constant].
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Locale {
}
