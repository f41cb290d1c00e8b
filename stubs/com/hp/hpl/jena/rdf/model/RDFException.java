/*
 * Stand-in for Jena's com.hp.hpl.jena.rdf.model.RDFException, which older Jena releases had and
 * Jena 2.6.4 no longer has: written from its callers in this project (DAMLModelUtils,
 * OntModelUtils, OntologyPolicyEntry). Jena 2.6.4 reports its faults as JenaException, so this
 * one extends it.
 */
package com.hp.hpl.jena.rdf.model;

import com.hp.hpl.jena.shared.JenaException;

public class RDFException extends JenaException
{
    public RDFException()
    {
        super();
    }

    public RDFException(String message)
    {
        super(message);
    }
}
