package fr.lorlerex.oceanotron.events;

/**
 * Published on the event bus once a reload of the configuration has ended.
 */
public class OceanotronReloadEndedEvent {
}
