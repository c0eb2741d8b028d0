package net.sollatro.define.parsers.xml;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.sollatro.define.GeneratorEvent;
import net.sollatro.define.GeneratorListener;
import net.sollatro.define.MetadataExtractor;
import net.sollatro.define.StudyParser;
import net.sollatro.define.models.DefineMetadata;
import net.sollatro.define.models.Study;
import net.sollatro.define.parsers.xml.bodyparsers.DefineV2BodyParser;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;

/**
 * Reads a define.xml file of any Define version into a {@link Study}.
 */
public class XmlStudyParser implements StudyParser {

    private final File define;
    private final List<GeneratorListener> listeners = new ArrayList<>();

    public XmlStudyParser(File define) {
        this.define = define;
    }

    /**
     * Listeners see a Parsing start and a stop: Completed, or, on a failure, the Parsing state
     * and the failure's message. The failure is rethrown unchecked.
     */
    @Override
    public Study parse() {
        listeners.forEach(listener -> listener.generatorStarted(new GeneratorEvent(GeneratorEvent.State.Parsing, define.getName())));
        try {
            DefineMetadata metadata = MetadataExtractor.getDefineMetadata(define);
            Document document = SAXReader.createDefault().read(define);
            Study study = DefineV2BodyParser.newInstance(metadata, document, false).parse();
            listeners.forEach(listener -> listener.generatorStopped(new GeneratorEvent(GeneratorEvent.State.Completed, define.getName())));
            return study;
        } catch (IOException | DocumentException | RuntimeException exception) {
            listeners.forEach(listener -> listener.generatorStopped(new GeneratorEvent(GeneratorEvent.State.Parsing, exception.getMessage())));
            throw exception instanceof RuntimeException
                    ? (RuntimeException) exception
                    : new IllegalStateException("Failed to parse " + define, exception);
        }
    }

    @Override
    public void addGeneratorListener(GeneratorListener generatorListener) {
        listeners.add(generatorListener);
    }
}
