package fr.lorlerex.oceanotron.events;

/**
 * Published on the event bus when the configuration is reloaded.
 */
public class OceanotronReloadEvent {
}
