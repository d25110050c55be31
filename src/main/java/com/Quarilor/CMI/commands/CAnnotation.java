/*
 * Kept at runtime so CommandsHandler can read it from each command's perform method by reflection;
 * it supplies the help texts, the argument count rules and the modules a command needs.
 */
package com.Quarilor.CMI.commands;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a command on its perform method. regVar and consoleVar list the argument counts a
 * player or the console may use: a positive number allows that count (666 allows none, the
 * console's default), -100 asks for at least one argument and any other negative number forbids
 * that count.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface CAnnotation {
    /**
     * The help page sorts by this, lowest first, ties by name.
     */
    int priority() default 1000;

    String info() default "";

    String args() default "";

    String[] tab() default {};

    String[] explanation() default {};

    int[] regVar() default {};

    int[] consoleVar() default 666;

    boolean others() default false;

    boolean alias() default false;

    String[] customAlias() default {};

    /**
     * This or hidden keeps a command off the /cmi help page; it can still be run.
     */
    boolean ignoreHelpPage() default false;

    /**
     * Modules that must all be enabled for the command to be found; names CMIModule does not know
     * are ignored.
     */
    String[] modules() default {};

    boolean hidden() default false;

    /**
     * The command may target any player, not only the sender.
     */
    boolean paccess() default false;
}
