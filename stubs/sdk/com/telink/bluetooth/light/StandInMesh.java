// Stand-in for the lights and remotes themselves: the small in-memory mesh that the stand-in SDK (LightAdapter)
// talks to instead of Bluetooth. The nodes in range come from a data file (mesh-nodes.txt next to the stand-in
// sources, or the file the JVM system property telink.mesh.nodes names); a test adds its own with add(...), reads a
// node's state from its public fields (find(mac), nodes()) and starts again with reset() or load(path).
package com.telink.bluetooth.light;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public final class StandInMesh {

    public static final String NODES_FILE_PROPERTY = "telink.mesh.nodes";
    /** Relative to the working directory (the project folder for the build and its tests). */
    public static final String DEFAULT_NODES_FILE = "stubs/sdk/mesh-nodes.txt";

    private static List<Node> nodes;

    /** Every node, in range or not, in the order added; read from the data file on first use. */
    public static synchronized List<Node> nodes() {
        if (nodes == null) {
            load(System.getProperty(NODES_FILE_PROPERTY, DEFAULT_NODES_FILE));
        }
        return nodes;
    }

    /** Forgets every node; the next use reads the data file again. */
    public static synchronized void reset() {
        nodes = null;
    }

    /** Replaces the nodes with those of a data file: one add(...) line each, '#' lines are comments. No file: none. */
    public static synchronized void load(String path) {
        nodes = new ArrayList<>();
        if (!new File(path).isFile()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                    add(line);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Adds a node in range from "mac name productType firmwareRevision firmwareID", followed, for a node already in a
     * mesh, by "meshName password meshAddress"; without them it is factory-fresh. Numbers may be written 0x...
     */
    public static synchronized Node add(String line) {
        String[] field = line.trim().split("\\s+");
        Node node = new Node(field[0], field[1], Integer.decode(field[2]), field[3], field[4]);
        if (field.length > 5) {
            node.meshName = field[5];
            node.password = field[6];
            node.address = Integer.decode(field[7]);
        }
        nodes().add(node);
        return node;
    }

    public static synchronized Node find(String mac) {
        for (Node node : nodes()) {
            if (node.mac.equalsIgnoreCase(mac)) {
                return node;
            }
        }
        return null;
    }

    static synchronized List<Node> factoryNodes() {
        List<Node> list = new ArrayList<>();
        for (Node node : nodes()) {
            if (node.inRange && node.meshName == null) {
                list.add(node);
            }
        }
        return list;
    }

    /** The first light in range of the mesh, through which the phone logs in; null when there is none. */
    static synchronized Node connect(String meshName, String password) {
        for (Node node : nodes()) {
            if (node.inRange && !node.isRemote() && node.isIn(meshName, password)) {
                return node;
            }
        }
        return null;
    }

    /**
     * Moves the node into the new mesh at the address; null when it is not in range or, being in a mesh already,
     * does not have the old name and password (a factory-fresh node answers to the factory ones).
     */
    static synchronized Node update(String mac, String oldName, String oldPassword, String newName, String newPassword,
                                    int address) {
        Node node = find(mac);
        if (node == null || !node.inRange || node.meshName != null && !node.isIn(oldName, oldPassword)) {
            return null;
        }
        node.meshName = newName;
        node.password = newPassword;
        node.address = address;
        return node;
    }

    /** The nodes in range of the mesh that a command to the address reaches: one node, a group's members, or all. */
    static synchronized List<Node> reached(String meshName, String password, int address) {
        List<Node> list = new ArrayList<>();
        for (Node node : nodes()) {
            if (node.inRange && node.isIn(meshName, password) && (address == 0xFFFF
                    || (address >= 0x8000 ? node.groups.contains(address) : node.address == address))) {
                list.add(node);
            }
        }
        return list;
    }

    /**
     * Online-status payload for the lights of the mesh (those at the listed addresses, when given): four bytes each,
     * address, 1 in range / 0 offline, brightness (0 when off), colour temperature.
     */
    static synchronized byte[] onlineStatus(String meshName, String password, byte[] addresses) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Node node : nodes()) {
            boolean listed = addresses == null;
            for (int i = 0; addresses != null && i < addresses.length; i++) {
                listed |= (addresses[i] & 0xFF) == node.address;
            }
            if (listed && !node.isRemote() && node.isIn(meshName, password)) {
                out.write(node.address);
                out.write(node.inRange ? 1 : 0);
                out.write(node.on ? node.brightness : 0);
                out.write(node.temperature);
            }
        }
        return out.toByteArray();
    }

    /** Little-endian 16-bit value at params[index]. */
    private static int word(byte[] params, int index) {
        return (params[index] & 0xFF) | (params[index + 1] & 0xFF) << 8;
    }

    private static int rgb(byte[] bytes, int index) {
        return (bytes[index] & 0xFF) << 16 | (bytes[index + 1] & 0xFF) << 8 | bytes[index + 2] & 0xFF;
    }

    /** A light or remote and its state. */
    public static class Node {
        public final String mac;
        public final String name;
        /** The product type byte: lights 0x01..0x97 and 0xB0..0xC5, remotes 0xF1/0xF2. */
        public final int productType;
        /** "V2.0"-style text. */
        public String firmwareRevision;
        public String firmwareID;
        /** null (with password) while factory-fresh. */
        public String meshName;
        public String password;
        public int address;
        /** false: out of radio range, so it hears nothing and is reported offline. */
        public boolean inRange = true;
        public boolean on = true;
        public int brightness = 100;
        public int temperature = 100;
        /** 0xRRGGBB. */
        public int color = 0xFFFFFF;
        public final Set<Integer> groups = new TreeSet<>();
        /** Scene id to {brightness, temperature, R, G, B, what it sets: 1 temperature, 0 colour, 2 both}. */
        public final Map<Integer, byte[]> scenes = new TreeMap<>();
        /** Alarm id to {flags (0x80 enabled, 0x10 weekly), month, day or weekday bits, hour, minute, second, scene}. */
        public final Map<Integer, byte[]> alarms = new TreeMap<>();
        /** Year, month, day, hour, minute, second as last set; null until then. */
        public int[] clock;
        /** A remote's three group ids; null until assigned. */
        public int[] remoteGroups;
        public boolean musicLight;
        public boolean musicPlaying;
        public int musicTrack;

        public Node(String mac, String name, int productType, String firmwareRevision, String firmwareID) {
            this.mac = mac;
            this.name = name;
            this.productType = productType;
            this.firmwareRevision = firmwareRevision;
            this.firmwareID = firmwareID;
        }

        public boolean isRemote() {
            return (productType & 0xFF) == 0xF1 || (productType & 0xFF) == 0xF2;
        }

        boolean isIn(String meshName, String password) {
            return this.meshName != null && this.meshName.equals(meshName) && this.password.equals(password);
        }

        DeviceInfo info(int status) {
            DeviceInfo info = new DeviceInfo();
            info.status = status;
            info.meshAddress = address;
            info.productUUID = productType;
            info.macAddress = mac;
            info.deviceName = name;
            info.firmwareRevision = firmwareRevision;
            info.firmwareID = firmwareID;
            return info;
        }

        /** Carries out a command (opcode and payload as CtrlDeviceHandler sends them); returns its reply or null. */
        NotificationInfo apply(int opcode, byte[] params) {
            switch (opcode) {
                case 0xD0:
                    on = params[0] != 0;
                    break;
                case 0xD2:
                    brightness = params[0] & 0xFF;
                    break;
                case 0xE2:
                    if (params[0] == 0x05) {
                        temperature = params[1] & 0xFF;
                    } else if (params[0] == 0x04) {
                        color = rgb(params, 1);
                    }
                    break;
                case 0xD7:
                    if (params[0] == 0x01) {
                        groups.add(word(params, 1));
                    } else {
                        groups.remove(word(params, 1));
                    }
                    return groupReply();
                case 0xDD:
                    return groupReply();
                case 0xE3:
                    meshName = password = null;
                    address = 0;
                    groups.clear();
                    scenes.clear();
                    alarms.clear();
                    remoteGroups = null;
                    break;
                case 0xEE:
                    if (params.length == 0) {
                        scenes.clear();
                    } else if (params[0] == 0x01) {
                        scenes.put(params[1] & 0xFF, new byte[]{params[2], params[3], params[4], params[5], params[6],
                                params.length > 7 ? params[7] : 2});
                    } else {
                        scenes.remove(params[1] & 0xFF);
                    }
                    break;
                case 0xEF:
                    loadScene(scenes.get(params[0] & 0xFF));
                    break;
                case 0xC0:
                    byte[] scene = scenes.get(params[1] & 0xFF);
                    return new NotificationInfo(LightService.NOTIFY_SCENE, address, scene == null ? new byte[6]
                            : new byte[]{params[1], scene[0], scene[1], scene[2], scene[3], scene[4]});
                case 0xE5:
                    editAlarm(params);
                    break;
                case 0xE6:
                    return new NotificationInfo(LightService.NOTIFY_ALARM, address, alarmReply(params[1] & 0xFF));
                case 0xE4:
                    clock = new int[]{(params[0] & 0xFF) << 8 | params[1] & 0xFF, params[2], params[3], params[4],
                            params[5], params[6]};
                    break;
                case 0xF6:
                    remoteGroups = new int[]{word(params, 0), word(params, 2), word(params, 4)};
                    break;
                case 0x34:
                    musicLight = params[0] != 0;
                    break;
                case 0x31:
                    musicPlaying = params[0] != 0;
                    break;
                case 0x33:
                    musicTrack += params[0] != 0 ? 1 : -1;
                    break;
            }
            return null;
        }

        /** The groups held, a (low, high) byte pair each; (0xFF, 0xFF) when there is none. */
        private NotificationInfo groupReply() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int group : groups) {
                out.write(group & 0xFF);
                out.write(group >> 8);
            }
            return new NotificationInfo(LightService.NOTIFY_GROUP, address,
                    groups.isEmpty() ? new byte[]{(byte) 0xFF, (byte) 0xFF} : out.toByteArray());
        }

        private void loadScene(byte[] scene) {
            if (scene != null) {
                on = true;
                brightness = scene[0] & 0xFF;
                if (scene[5] != 0) {
                    temperature = scene[1] & 0xFF;
                }
                if (scene[5] != 1) {
                    color = rgb(scene, 2);
                }
            }
        }

        /** params: operation (0 add, 1 delete, 2 modify, 3 enable, 4 disable), id, then the alarm as stored. */
        private void editAlarm(byte[] params) {
            int id = params[1] & 0xFF;
            byte[] alarm = alarms.get(id);
            if (params[0] == 0x00 || params[0] == 0x02) {
                alarms.put(id, Arrays.copyOfRange(params, 2, 9));
            } else if (params[0] == 0x01) {
                alarms.remove(id);
            } else if (alarm != null) {
                alarm[0] = (byte) (params[0] == 0x03 ? alarm[0] | 0x80 : alarm[0] & 0x7F);
            }
        }

        /** type (flags less enable bit), id (0: no such alarm), enabled, minute, hour, day, weekdays, month, scene. */
        private byte[] alarmReply(int id) {
            byte[] alarm = alarms.get(id);
            if (alarm == null) {
                return new byte[9];
            }
            boolean weekly = (alarm[0] & 0x10) != 0;
            return new byte[]{(byte) (alarm[0] & 0x7F), (byte) id, (byte) ((alarm[0] >> 7) & 1), alarm[4], alarm[3],
                    weekly ? 0 : alarm[2], weekly ? alarm[2] : 0, alarm[1], alarm[6]};
        }
    }
}
