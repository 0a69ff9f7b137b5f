/*
 * Builds an SLF4J CAL10N LocLogger whose enum message keys are turned into text by a
 * ResourceManager rather than by CAL10N's own bundle lookup, so log messages come from the same
 * properties files that ResourceManager loads.
 */
package com.torrerio.services.util;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageParameterObj;

public class LogUtil {
    /**
     * 返回以 clazz 命名的 LocLogger，枚举消息键从 resourceManager 取文本。
     */
    public static LocLogger getLocLogger(Class<?> clazz, final ResourceManager resourceManager) {
        IMessageConveyor conveyor = new IMessageConveyor() {
            @Override
            public <E extends Enum<?>> String getMessage(E key, Object... args) {
                // Only the enum constant's name is used as the key, so two enums with the same
                // constant name share one message.
                return resourceManager.getMessage(key.name(), args);
            }

            @Override
            public String getMessage(MessageParameterObj mpo) {
                return resourceManager.getMessage(mpo.getKey().name(), mpo.getArgs());
            }
        };
        return new LocLoggerFactory(conveyor).getLocLogger(clazz);
    }
}
