/*
 * Reads a YAML file into an object of the given class and writes that object back with each
 * field's ConfigComment text as comments. load first builds a default object from an empty
 * mapping, and replaces it only with what the file yields. save turns the object that load left in
 * config into a node tree, attaches comments by matching keys to public fields, and writes it.
 * load must run before save, since save writes the object load set.
 */
package com.md_5.config;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.comments.CommentLine;
import org.yaml.snakeyaml.comments.CommentType;
import org.yaml.snakeyaml.constructor.Constructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.nodes.Tag;
import org.yaml.snakeyaml.representer.Representer;

/**
 * Loads a config from a YAML file, keys missing from it keeping their defaults, and saves it with
 * each field's {@link ConfigComment} lines as comments above its key.
 */
public class FileYamlStorage<T extends AnnotatedConfig> {

    private final File file;
    private final Plugin plugin;
    private final Yaml yaml;
    private T config;

    public FileYamlStorage(File file, Class<T> type, Plugin plugin) {
        this.file = file;
        this.plugin = plugin;
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setProcessComments(true);
        LoaderOptions loaderOptions = new LoaderOptions();
        // The Constructor roots loading at type, so the file's root mapping becomes a T with no
        // tag in the file. The same DumperOptions go to both the Representer and the dumper, so
        // block style and comment output hold for save.
        yaml = new Yaml(new Constructor(type, loaderOptions), new Representer(options), options, loaderOptions);
    }

    public T load() {
        // An empty mapping gives a T with only its field initializers, and that stays the result
        // when the file is missing, empty or unreadable. SnakeYAML sets just the keys a file names
        // on a freshly built object, so any key left out keeps its default.
        config = yaml.load("{}");
        if (file.exists()) {
            try (Reader reader = Files.newBufferedReader(file.toPath())) {
                T loaded = yaml.load(reader);
                // An empty file holds no keys
                if (loaded != null) {
                    config = loaded;
                }
            } catch (IOException | YAMLException e) {
                // The failure is logged, not thrown, and config keeps the defaults set above.
                plugin.getLogger().log(Level.WARNING, "Could not load " + file + ", using the defaults", e);
            }
        }
        return config;
    }

    public void save() {
        MappingNode node = (MappingNode) yaml.represent(config);
        // A bean root gets its class's own tag from the representer; the plain map tag makes the
        // saved file start with the bare keys.
        node.setTag(Tag.MAP);
        comment(node, config.getClass());
        // Creates the plug-in folder on the first save, when it does not yet exist.
        file.getParentFile().mkdirs();
        try (Writer writer = Files.newBufferedWriter(file.toPath())) {
            yaml.serialize(node, writer);
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not save " + file, e);
        }
    }

    /**
     * Puts the comment lines of each field above its key, in nested groups too.
     */
    private static void comment(MappingNode node, Class<?> type) {
        for (NodeTuple tuple : node.getValue()) {
            // getFields lists public fields, inherited ones too, so a key matches only a public
            // field of the same name. For a Config, the key language finds the field language, and
            // its one ConfigComment line is written as # The language file... above it.
            for (Field field : type.getFields()) {
                if (!field.getName().equals(((ScalarNode) tuple.getKeyNode()).getValue())) {
                    continue;
                }
                ConfigComment comment = field.getAnnotation(ConfigComment.class);
                if (comment != null) {
                    List<CommentLine> lines = new ArrayList<>();
                    for (String line : comment.value()) {
                        // The leading space puts a gap after the # sign.
                        lines.add(new CommentLine(null, null, " " + line, CommentType.BLOCK));
                    }
                    tuple.getKeyNode().setBlockComments(lines);
                }
                // Nested groups recurse with the field's declared type: permissions with
                // Permissions, then namecolor with NameColor. A Map value such as colors recurses
                // too, but Map has no public fields, so its keys get no comments.
                if (tuple.getValueNode() instanceof MappingNode) {
                    comment((MappingNode) tuple.getValueNode(), field.getType());
                }
            }
        }
    }
}
