/*
 * Evaluates the first argument with Parser and replies with the result, or echoes the input as
 * incorrect when evaluation throws.
 */
package com.Quarilor.CMI.commands.list;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Equations.Parser;
import com.Quarilor.CMI.FileHandler.ConfigReader;
import com.Quarilor.CMI.commands.CAnnotation;
import com.Quarilor.CMI.commands.Cmd;

import org.bukkit.command.CommandSender;

public class solve implements Cmd {

    @Override
    public void getExtra(ConfigReader config) {
        config.get("result", "&7Result: &e[res]");
        config.get("incorrect", "&cIncorrect input: &e[input]");
    }

    @Override
    @CAnnotation(priority = 110, info = "&eSolve equation", args = "[equation]", explanation = {}, regVar = { 1 }, consoleVar = { 1 }, others = false)
    public Boolean perform(CMI plugin, CommandSender sender, String[] args) {

        // Only args[0] is evaluated; any further arguments are ignored.
        Parser parser = new Parser(args[0]);

        try {
            plugin.info(this, sender, "result", "[res]", parser.getValue());
        } catch (Exception | Error e) {
            plugin.info(this, sender, "incorrect", "[input]", args[0]);
        }

        return true;

    }
}
