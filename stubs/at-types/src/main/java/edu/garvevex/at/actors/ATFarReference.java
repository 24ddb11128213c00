package edu.garvevex.at.actors;

import edu.garvevex.at.objects.ATObject;

/**
 * Stand-in for the interpreter's far reference: a reference to an object owned by another actor.
 */
public interface ATFarReference extends ATObject {
}
