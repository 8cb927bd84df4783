package com.zenriza.shell.parser;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads "-name value" pairs and bare "-name" switches from a command line into the fields of a
 * command marked with {@link ShellCommandParameter}. A value may stand in double quotes.
 */
public class CommandAnalyzer {

	private static final Pattern OPTION = Pattern.compile("-(\\S+)(?:\\s+(?:\"([^\"]*)\"|([^-\"\\s]\\S*)))?\\s*"); //$NON-NLS-1$

	public void prepare(Object command, String line) throws Exception {
		String rest = line.trim();
		while (!rest.isEmpty()) {
			Matcher matcher = OPTION.matcher(rest);
			if (!matcher.lookingAt()) {
				throw new Exception("Unexpected text: " + rest); //$NON-NLS-1$
			}
			String value = matcher.group(2) != null ? matcher.group(2) : matcher.group(3);
			Field field = findField(command.getClass(), matcher.group(1));
			if (field.getType() != boolean.class && value == null) {
				throw new Exception("Missing value for option -" + matcher.group(1)); //$NON-NLS-1$
			}
			field.setAccessible(true);
			field.set(command, field.getType() == boolean.class ? Boolean.TRUE : value);
			rest = rest.substring(matcher.end());
		}
	}

	private Field findField(Class<?> type, String name) throws Exception {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ShellCommandParameter parameter = field.getAnnotation(ShellCommandParameter.class);
				if (parameter != null && parameter.commutator().equals(name)) {
					return field;
				}
			}
		}
		throw new Exception("Unknown option -" + name); //$NON-NLS-1$
	}
}
