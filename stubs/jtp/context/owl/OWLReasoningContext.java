/*
 * Stand-in for jtp.context.owl.OWLReasoningContext of the JTP reasoner: written from its callers
 * in this project (kaos.ontology.repository.OntologyRepository). It reads the KIF the callers
 * send and hands the reasoning on to Jena's OWL Micro rule reasoner over a model of the told
 * knowledge; documents are read through Jena's FileManager, so its location mapping applies.
 */
package jtp.context.owl;

import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.undo.UndoManager;

import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.rdf.model.InfModel;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.reasoner.ReasonerRegistry;
import com.hp.hpl.jena.reasoner.ValidityReport;
import com.hp.hpl.jena.shared.JenaException;
import com.hp.hpl.jena.shared.NotFoundException;
import com.hp.hpl.jena.util.FileManager;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;

import jtp.InconsistencyException;
import jtp.ReasoningException;
import jtp.ReasoningStep;
import jtp.ReasoningStepIterator;
import jtp.fol.CNFSentence;
import jtp.fol.Clause;
import jtp.fol.Literal;
import jtp.fol.Symbol;
import jtp.fol.Variable;
import jtp.undo.SnapshotUndoManager;

/**
 * A reasoning context over OWL knowledge.
 * Queries are KIF: a triple <code>(p s o)</code>, <code>(holds p s o)</code>, and
 * <code>(and A B ...)</code> / <code>(or A B ...)</code> of them. Variables are written
 * <code>?name</code>, literals <code>"text"</code>, anything else is a URI (the prefixes
 * rdf:, rdfs:, owl: and xsd: are expanded; blank nodes are named <code>Anon_&lt;n&gt;</code>).
 * Subclass, subproperty and equivalence answers are irreflexive.
 */
public class OWLReasoningContext
{
    public OWLReasoningContext()
    {
    }

    /**
     * Creates the empty knowledge base and its reasoner.
     */
    public void setUp()
    {
        _told = ModelFactory.createDefaultModel();
        _inf = ModelFactory.createInfModel(ReasonerRegistry.getOWLMicroReasoner(), _told);
        _undoManager = new SnapshotUndoManager(this);
    }

    /**
     * Kept for the callers; the rule reasoner has no search depth, so the value is not used.
     */
    public void setMaxDepth(int depth)
    {
    }

    public UndoManager getUndoManager()
    {
        return _undoManager;
    }

    /**
     * Reads exactly one document (no imports) and adds it to the knowledge base.
     * @throws IOException when the document cannot be found.
     * @throws InconsistencyException when it makes the knowledge base inconsistent; the
     *         knowledge base is then left as it was.
     */
    public void loadKB(URL url) throws ReasoningException, IOException
    {
        Model doc = ModelFactory.createDefaultModel();
        try
        {
            FileManager.get().readModel(doc, url.toString());
        }
        catch(NotFoundException ex)
        {
            throw new IOException("Not found: " + url);
        }
        catch(JenaException ex)
        {
            throw new ReasoningException("Cannot read " + url + ": " + ex);
        }
        addChecked(doc);
    }

    /**
     * Tells an RDF/XML document.
     * @return the number of new statements.
     */
    public int tellString(String rdfXml) throws ReasoningException
    {
        return addChecked(parseRdfXml(rdfXml));
    }

    public int tellOwlString(String rdfXml) throws ReasoningException
    {
        return tellString(rdfXml);
    }

    /**
     * Retracts the statements of an RDF/XML document.
     */
    public void untellOwlString(String rdfXml) throws ReasoningException
    {
        _told.remove(parseRdfXml(rdfXml));
        _inf.rebind();
    }

    /**
     * Tells a ground triple <code>(p s o)</code>.
     * @return 1 when the statement is new, else 0.
     */
    public int tellKifString(String kif) throws ReasoningException
    {
        Triple t = groundTriple(kif);
        if(_told.getGraph().contains(t))
        {
            return 0;
        }
        _inf.getGraph().add(t);
        return 1;
    }

    /**
     * Retracts a ground triple <code>(p s o)</code>.
     */
    public void untellKifString(String kif) throws ReasoningException
    {
        Triple t = groundTriple(kif);
        _told.getGraph().delete(t);
        _inf.rebind();
    }

    /**
     * Answers a KIF query. Each answer is one step: for a single triple its goal is the
     * instantiated literal and its one sub-proof has the query as a CNFSentence goal; for a
     * conjunction or disjunction the goal is that CNFSentence. Bindings map the query's
     * Variables to a Symbol (URI or blank node) or a String (literal text).
     */
    public ReasoningStepIterator ask(String kif) throws ReasoningException
    {
        Object query = new KifReader(kif).read();
        List start = new ArrayList();
        start.add(new HashMap());
        List answers = evaluate(query, start);

        CNFSentence cnf = new CNFSentence(clauses(query));
        List steps = new ArrayList(answers.size());
        Iterator it = answers.iterator();
        while(it.hasNext())
        {
            Map binding = (Map)it.next();
            Map values = new HashMap();
            Iterator vars = binding.entrySet().iterator();
            while(vars.hasNext())
            {
                Map.Entry e = (Map.Entry)vars.next();
                values.put(new Variable((String)e.getKey()), toValue((Node)e.getValue()));
            }
            if(query instanceof Pattern)
            {
                List sub = new ArrayList(1);
                sub.add(new ReasoningStep(cnf, null, values));
                steps.add(new ReasoningStep(((Pattern)query).toLiteral(binding), sub, null));
            }
            else
            {
                steps.add(new ReasoningStep(cnf, null, values));
            }
        }
        return new ReasoningStepIterator(steps);
    }

    /**
     * Returns a copy of the told knowledge (for jtp.undo snapshots).
     */
    public Model copyToldKnowledge()
    {
        return ModelFactory.createDefaultModel().add(_told);
    }

    /**
     * Replaces the told knowledge with a copy of <code>content</code> (for jtp.undo).
     */
    public void restoreToldKnowledge(Model content)
    {
        _told.removeAll();
        _told.add(content);
        _inf.rebind();
    }

  //---------------------------telling---------------------------

    private Model parseRdfXml(String rdfXml) throws ReasoningException
    {
        Model doc = ModelFactory.createDefaultModel();
        try
        {
            doc.read(new StringReader(rdfXml), "");
        }
        catch(JenaException ex)
        {
            throw new ReasoningException("Cannot parse RDF/XML: " + ex);
        }
        return doc;
    }

    /**
     * Adds the new statements of <code>doc</code>; if the knowledge base becomes
     * inconsistent, takes them out again and throws.
     */
    private int addChecked(Model doc) throws InconsistencyException
    {
        List added = new ArrayList();
        StmtIterator it = doc.listStatements();
        while(it.hasNext())
        {
            Statement s = it.nextStatement();
            if(!_told.contains(s))
            {
                added.add(s);
            }
        }
        _inf.add(added);
        ValidityReport report = _inf.validate();
        if(!report.isValid())
        {
            StringBuffer proof = new StringBuffer();
            Iterator reports = report.getReports();
            while(reports.hasNext())
            {
                proof.append(reports.next()).append('\n');
            }
            _told.remove(added);
            _inf.rebind();
            throw new InconsistencyException("Inconsistent knowledge", proof.toString());
        }
        return added.size();
    }

    private Triple groundTriple(String kif) throws ReasoningException
    {
        Object sentence = new KifReader(kif).read();
        if(!(sentence instanceof Pattern))
        {
            throw new ReasoningException("Only a single triple can be told: " + kif);
        }
        Pattern p = (Pattern)sentence;
        if(!(p.pred instanceof Node && p.subj instanceof Node && p.obj instanceof Node))
        {
            throw new ReasoningException("Variables cannot be told: " + kif);
        }
        return new Triple((Node)p.subj, (Node)p.pred, (Node)p.obj);
    }

  //---------------------------answering---------------------------

    /**
     * Evaluates a query for each incoming binding (variable name to Node) and returns the
     * extended bindings.
     */
    private List evaluate(Object query, List bindings)
    {
        if(query instanceof Pattern)
        {
            Set result = new LinkedHashSet();
            Iterator it = bindings.iterator();
            while(it.hasNext())
            {
                match((Pattern)query, (Map)it.next(), result);
            }
            return new ArrayList(result);
        }
        Junction j = (Junction)query;
        if(j.isAnd)
        {
            List current = bindings;
            Iterator it = j.parts.iterator();
            while(it.hasNext() && !current.isEmpty())
            {
                current = evaluate(it.next(), current);
            }
            return current;
        }
        Set union = new LinkedHashSet();
        Iterator it = j.parts.iterator();
        while(it.hasNext())
        {
            union.addAll(evaluate(it.next(), bindings));
        }
        return new ArrayList(union);
    }

    private void match(Pattern p, Map binding, Set result)
    {
        Node s = resolve(p.subj, binding);
        Node pr = resolve(p.pred, binding);
        Node o = resolve(p.obj, binding);
        if(TYPE.equals(pr) && RESOURCE.equals(o))
        {
            // Every node that occurs in the knowledge base is a resource.
            if(s != Node.ANY)
            {
                if(occurs(s))
                {
                    result.add(binding);
                }
                return;
            }
            Set nodes = new LinkedHashSet();
            ExtendedIterator all = _told.getGraph().find(Node.ANY, Node.ANY, Node.ANY);
            while(all.hasNext())
            {
                Triple t = (Triple)all.next();
                nodes.add(t.getSubject());
                nodes.add(t.getPredicate());
                if(!t.getObject().isLiteral())
                {
                    nodes.add(t.getObject());
                }
            }
            Iterator it = nodes.iterator();
            while(it.hasNext())
            {
                Map extended = new HashMap(binding);
                extended.put(((Variable)p.subj).getName(), it.next());
                result.add(extended);
            }
            return;
        }
        // Told answers come first: callers that take only the first answer (a property's
        // domain or range) then get the stated one rather than an inferred superclass.
        List told = new ArrayList();
        List inferred = new ArrayList();
        ExtendedIterator found = _inf.getGraph().find(s, pr, o);
        try
        {
            while(found.hasNext())
            {
                Triple t = (Triple)found.next();
                if(REFLEXIVE.contains(t.getPredicate()) && t.getSubject().equals(t.getObject())
                   || isInternal(t.getSubject()) || isInternal(t.getPredicate())
                   || isInternal(t.getObject()))
                {
                    continue;
                }
                Map extended = new HashMap(binding);
                if(bind(p.subj, t.getSubject(), extended) && bind(p.pred, t.getPredicate(), extended)
                   && bind(p.obj, t.getObject(), extended))
                {
                    (_told.getGraph().contains(t) ? told : inferred).add(extended);
                }
            }
        }
        finally
        {
            found.close();
        }
        result.addAll(told);
        result.addAll(inferred);
    }

    /**
     * Whether a node is one the reasoner made up for its own bookkeeping.
     */
    private boolean isInternal(Node n)
    {
        return n.isURI() && n.getURI().startsWith(JENA_INTERNAL);
    }

    private boolean occurs(Node n)
    {
        Graph g = _told.getGraph();
        return g.contains(n, Node.ANY, Node.ANY) || g.contains(Node.ANY, n, Node.ANY)
               || g.contains(Node.ANY, Node.ANY, n);
    }

    private Node resolve(Object term, Map binding)
    {
        if(term instanceof Variable)
        {
            Node bound = (Node)binding.get(((Variable)term).getName());
            return bound == null ? Node.ANY : bound;
        }
        return (Node)term;
    }

    private boolean bind(Object term, Node value, Map binding)
    {
        if(!(term instanceof Variable))
        {
            return true;
        }
        String name = ((Variable)term).getName();
        Node old = (Node)binding.get(name);
        if(old == null)
        {
            binding.put(name, value);
            return true;
        }
        return old.equals(value);
    }

    /**
     * The query as clauses: one per conjunct; a disjunction gives one clause of all its literals.
     */
    private List clauses(Object query)
    {
        List result = new ArrayList();
        if(query instanceof Junction && ((Junction)query).isAnd)
        {
            Iterator it = ((Junction)query).parts.iterator();
            while(it.hasNext())
            {
                result.addAll(clauses(it.next()));
            }
        }
        else
        {
            List literals = new ArrayList();
            collectLiterals(query, literals);
            result.add(new Clause(literals));
        }
        return result;
    }

    private void collectLiterals(Object query, List literals)
    {
        if(query instanceof Pattern)
        {
            literals.add(((Pattern)query).toLiteral(null));
            return;
        }
        Iterator it = ((Junction)query).parts.iterator();
        while(it.hasNext())
        {
            collectLiterals(it.next(), literals);
        }
    }

  //---------------------------names---------------------------

    /**
     * A query term as the callers see it: a Variable, a Symbol for a URI or blank node, or a
     * String for literal text.
     */
    private Object toTerm(Object term, Map binding)
    {
        if(term instanceof Variable)
        {
            Node bound = binding == null ? null : (Node)binding.get(((Variable)term).getName());
            return bound == null ? term : toValue(bound);
        }
        return toValue((Node)term);
    }

    private Object toValue(Node n)
    {
        if(n.isLiteral())
        {
            return n.getLiteralLexicalForm();
        }
        if(n.isBlank())
        {
            String name = (String)_anonNames.get(n);
            if(name == null)
            {
                name = "Anon_" + (_anonNames.size() + 1);
                _anonNames.put(n, name);
                _anonNodes.put(name, n);
            }
            return Symbol.newSymbol(name, "#");
        }
        return Symbol.newSymbol(n.getURI(), "");
    }

    private Node toNode(String token)
    {
        if(token.startsWith("\""))
        {
            return Node.createLiteral(token.substring(1));
        }
        Node anon = (Node)_anonNodes.get(token);
        if(anon != null)
        {
            return anon;
        }
        if(token.startsWith("<") && token.endsWith(">"))
        {
            token = token.substring(1, token.length() - 1);
        }
        int colon = token.indexOf(':');
        if(colon > 0)
        {
            String ns = (String)PREFIXES.get(token.substring(0, colon));
            if(ns != null)
            {
                token = ns + token.substring(colon + 1);
            }
        }
        return Node.createURI(token);
    }

  //---------------------------KIF---------------------------

    /** A triple pattern; each position is a Node or a Variable. */
    private class Pattern
    {
        Object pred, subj, obj;
        boolean holds;

        Literal toLiteral(Map binding)
        {
            List args = new ArrayList(3);
            if(holds)
            {
                args.add(toTerm(pred, binding));
            }
            args.add(toTerm(subj, binding));
            args.add(toTerm(obj, binding));
            return new Literal(holds ? Symbol.newSymbol("holds", "#") : toTerm(pred, binding), args);
        }
    }

    /** An <code>and</code> or <code>or</code> of sentences. */
    private static class Junction
    {
        boolean isAnd;
        List parts = new ArrayList();
    }

    private class KifReader
    {
        KifReader(String text)
        {
            _text = text;
        }

        Object read() throws ReasoningException
        {
            Object sentence = readSentence();
            if(nextToken() != null)
            {
                throw new ReasoningException("Unexpected text after the sentence: " + _text);
            }
            return sentence;
        }

        private Object readSentence() throws ReasoningException
        {
            if(!"(".equals(nextToken()))
            {
                throw new ReasoningException("A sentence must start with '(': " + _text);
            }
            List items = new ArrayList();
            String head = peekToken();
            if("and".equals(head) || "or".equals(head))
            {
                nextToken();
                Junction j = new Junction();
                j.isAnd = "and".equals(head);
                while("(".equals(peekToken()))
                {
                    j.parts.add(readSentence());
                }
                expectClose();
                return j;
            }
            boolean holds = "holds".equals(head);
            if(holds)
            {
                nextToken();
            }
            String token;
            while((token = nextToken()) != null && !")".equals(token))
            {
                if("(".equals(token))
                {
                    throw new ReasoningException("Nested term not supported: " + _text);
                }
                items.add(token.startsWith("?") ? (Object)new Variable(token.substring(1))
                                                : toNode(token));
            }
            if(token == null || items.size() != 3)
            {
                throw new ReasoningException("Expected a triple (p s o): " + _text);
            }
            Pattern p = new Pattern();
            p.holds = holds || items.get(0) instanceof Variable;
            p.pred = items.get(0);
            p.subj = items.get(1);
            p.obj = items.get(2);
            return p;
        }

        private void expectClose() throws ReasoningException
        {
            if(!")".equals(nextToken()))
            {
                throw new ReasoningException("Missing ')': " + _text);
            }
        }

        private String peekToken()
        {
            int save = _pos;
            String token = nextToken();
            _pos = save;
            return token;
        }

        /** Returns "(", ")", a quoted literal as '"' + its text, a word, or null at the end. */
        private String nextToken()
        {
            while(_pos < _text.length() && Character.isWhitespace(_text.charAt(_pos)))
            {
                _pos++;
            }
            if(_pos >= _text.length())
            {
                return null;
            }
            char c = _text.charAt(_pos);
            if(c == '(' || c == ')')
            {
                _pos++;
                return String.valueOf(c);
            }
            if(c == '"')
            {
                StringBuffer sb = new StringBuffer("\"");
                _pos++;
                while(_pos < _text.length() && _text.charAt(_pos) != '"')
                {
                    if(_text.charAt(_pos) == '\\' && _pos + 1 < _text.length())
                    {
                        _pos++;
                    }
                    sb.append(_text.charAt(_pos++));
                }
                _pos++;
                return sb.toString();
            }
            int start = _pos;
            while(_pos < _text.length() && !Character.isWhitespace(_text.charAt(_pos))
                  && _text.charAt(_pos) != '(' && _text.charAt(_pos) != ')')
            {
                _pos++;
            }
            return _text.substring(start, _pos);
        }

        private String _text;
        private int _pos = 0;
    }

    private static final String RDF = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
    private static final String RDFS = "http://www.w3.org/2000/01/rdf-schema#";
    private static final String OWL = "http://www.w3.org/2002/07/owl#";
    private static final Node TYPE = Node.createURI(RDF + "type");
    private static final Node RESOURCE = Node.createURI(RDFS + "Resource");
    private static final String JENA_INTERNAL = "urn:x-hp";
    private static final Set REFLEXIVE = new LinkedHashSet();
    private static final Map PREFIXES = new HashMap();
    static
    {
        REFLEXIVE.add(Node.createURI(RDFS + "subClassOf"));
        REFLEXIVE.add(Node.createURI(RDFS + "subPropertyOf"));
        REFLEXIVE.add(Node.createURI(OWL + "equivalentClass"));
        REFLEXIVE.add(Node.createURI(OWL + "equivalentProperty"));
        PREFIXES.put("rdf", RDF);
        PREFIXES.put("rdfs", RDFS);
        PREFIXES.put("owl", OWL);
        PREFIXES.put("xsd", "http://www.w3.org/2001/XMLSchema#");
    }

    private Model _told;
    private InfModel _inf;
    private SnapshotUndoManager _undoManager;
    private Map _anonNames = new HashMap();
    private Map _anonNodes = new HashMap();
}
