# Sample of the test set's /acterna/storage/export/bert/workflows/test_controller/system.properties
# for a model other than MAP-2100 (L4 Y.1564, TrueSpeed, upgrade). Sections are read as "section.key".
[system]
model=MTS-5800v2

[Environment]
speed=10G

[capabilities_properties]
max-concurrent-tests=4

[capabilities_system]
management-ip=127.0.0.1

[capabilities_phy_p1]
link-speed=10G

[capabilities_phy_p2]
link-speed=10G

[LMAP]
resultsListeningPort=60002

[y1564_p1]
max-bandwidth=10000
max-frame-size=9000

[rfc2544_p1]
max-bandwidth=10000

[truespeed_p1]
max-bandwidth=10000
tcp-ports=5001
